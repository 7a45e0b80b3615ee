/*
 * Holds a CardLayout whose only card is the applet load panel. showCard passes the parameters to
 * the chosen card and then brings it to the front.
 */
package de.pelravan.starter.applets;

import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.panels.AbstractPanel;
import de.pelravan.starter.gui.panels.params.AbstractPanelParameters;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JPanel;

public class AppletLaunchPanel extends StarterPanel {

    public AppletLaunchPanel() {
        super(true);
        setLayout(new BorderLayout());
        registerPanel(new AppletLoadPanel(this));
        content = new JPanel();
        content.setLayout(new CardLayout());

        // Each map key becomes the card name; showCard looks cards up by the class's simple name,
        // so the two must match.
        for (Map.Entry entry : panels.entrySet()) {
            content.add((Component) entry.getValue(), entry.getKey());
        }

        add(content, BorderLayout.CENTER);
    }

    @Override
    public <T extends AbstractPanel<F>, F extends AbstractPanelParameters> void showCard(Class<T> clazz, F params) {
        T panel = getCard(clazz);
        panel.showInfo(params);
        ((CardLayout) content.getLayout()).show(content, clazz.getSimpleName());
    }
}
