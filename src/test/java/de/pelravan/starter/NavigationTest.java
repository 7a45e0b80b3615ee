/*
 * Checks the back navigation of the starter panel and its modal dialogs, driven through
 * StarterGui. The first test reads whether back is possible from the Header's hand cursor. It
 * moves between cards by row clicks and by direct showCard calls, and checks that going back skips
 * a removed card and ends on the intro card. The second test opens dialogs with showDialog and
 * clicks their buttons. Each action records its name and command, which shows the test which
 * action ran, and the test then checks that the Modal mask is gone.
 */
package de.pelravan.starter;

import static de.pelravan.starter.BtStarter.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.starter.gui.Header;
import de.pelravan.starter.gui.Modal;
import de.pelravan.starter.gui.panels.PanelAbout;
import de.pelravan.starter.gui.panels.PanelIntro;
import de.pelravan.starter.gui.panels.PanelSettings;
import de.pelravan.starter.gui.panels.params.IntroPanelParameters;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextArea;

import org.junit.Test;

public class NavigationTest {

	/**
	 * The header shows a hand cursor only while a back step is possible. The check reads the first
	 * Header found on the event thread, so it throws if none is showing.
	 */
	private static boolean backActive() throws Exception {
		return StarterGui.onEdt(() -> StarterGui.findAll(Header.class, h -> true).get(0).getCursor().getType() == Cursor.HAND_CURSOR);
	}

	/**
	 * findAll walks only showing components, so this is true only for the card currently on
	 * screen, not for cards merely held by the panel.
	 */
	private static boolean showing(Class<?> card) throws Exception {
		return !StarterGui.findAll(java.awt.Component.class, card::isInstance).isEmpty();
	}

	/**
	 * Each call appends "name:command" to calls. For the two-button dialog the command is the
	 * button's text ("No:No"); for the input dialog it is the typed text ("Send:typed").
	 */
	private static Action action(String name, List<String> calls) {
		return new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				calls.add(name + ":" + e.getActionCommand());
			}
		};
	}

	@Test
	public void theBackButtonFollowsTheHistory() throws Exception {
		StarterGui.usePreferences("navigation");
		BtStarter starter = StarterGui.start();
		assertFalse("no back on intro", backActive());

		StarterGui.clickRow(getString("intro.settings"));
		assertTrue(backActive());
		StarterPanel panel = StarterGui.findAll(StarterPanel.class, p -> true).get(0);
		// Both cards are shown in one event-thread task, so the history runs settings, about,
		// intro before back is read again.
		StarterGui.onEdt(() -> {
			panel.showCard(PanelAbout.class, null);
			panel.showCard(PanelIntro.class, new IntroPanelParameters());
			return null;
		});
		assertFalse("no back on intro, even with history", backActive());

		// a removed card is skipped when going back, and can be shown again
		StarterGui.onEdt(() -> {
			// With About removed from the history, the previous card is Settings rather than
			// About.
			panel.removeCard(PanelAbout.class);
			panel.showPreviousCard();
			return null;
		});
		assertTrue(showing(PanelSettings.class));
		assertTrue(backActive());
		// The step back from Settings leaves the history empty.
		StarterGui.back();
		assertTrue("the empty history ends on intro", showing(PanelIntro.class));
		assertFalse(backActive());
		// A card removed from the history can still be shown directly.
		StarterGui.onEdt(() -> {
			panel.showCard(PanelAbout.class, null);
			return null;
		});
		assertTrue(showing(PanelAbout.class));
	}

	@Test
	public void dialogsRunTheirActionAndCloseWithTheMask() throws Exception {
		StarterGui.usePreferences("navigation");
		BtStarter starter = StarterGui.start();
		List<String> calls = new ArrayList<>();

		StarterGui.onEdt(() -> {
			starter.showDialog("T", "only OK");
			return null;
		});
		// Taken before the click, so the one-button dialog is captured while open.
		StarterGui.screenshot("dialog");
		StarterGui.clickButton("OK");
		// Polls on the event thread for up to 20 seconds until no Modal is showing, since the
		// close need not be done when clickButton returns.
		StarterGui.waitFor("the dialog to close", () -> StarterGui.findAllQuiet(Modal.class).isEmpty());

		StarterGui.onEdt(() -> {
			starter.showDialog("T", "two", false, new Action[] { action("Yes", calls), action("No", calls) }, -1);
			return null;
		});
		StarterGui.clickButton("No");

		StarterGui.onEdt(() -> {
			starter.showDialog("T", "input", true, new Action[] { action("Send", calls) }, -1);
			StarterGui.findAll(JTextArea.class, t -> true).get(0).setText("typed");
			return null;
		});
		StarterGui.clickButton("Send");
		assertEquals(List.of("No:No", "Send:typed"), calls);
		assertTrue("the mask went with the dialog", StarterGui.findAllQuiet(Modal.class).isEmpty());
	}
}
