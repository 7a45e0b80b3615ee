/*
 * Wraps one user element of the users XML and reads and writes its attributes and child elements
 * in place, so edits land in the same JDOM tree that EpSystemUserPool.getDocument returns. Access
 * rights and levels are addressed by a path of child element names joined with '|', walked from
 * the user element. A user whose username is admin gets full access and level 100, and the setters
 * leave it untouched. Passwords are kept as a hash in pwsec plus a strength score from
 * PasswordCheck, while the logged-in password, login id and changed flag live only in memory.
 */
package de.evbelor.login.model;

import de.pelravan.globals.HashUtils;
import de.evbelor.login.PasswordCheck;

import org.jdom.DataConversionException;
import org.jdom.Element;

public class EpSystemUser {
	
	private final Element user;

	private char[] loggedInPassword = null;
	private boolean pwHasBeenChanged = false;

	protected String loginId;
	
	public EpSystemUser(Element user) {
		this.user = user;
	}

	public char[] getLoggedInPassword() {
		return loggedInPassword;
	}

	public void setLoggedInPassword(char[] loggedInPassword) {
		this.loggedInPassword = loggedInPassword;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLoginId() {
		return loginId;
	}
	
	public boolean changePassword() {
		try {
			// A missing or non-boolean changepw attribute throws and is reported as false.
			return user.getAttribute(Globals.USERS_USER_ATTR_CHANGEPW).getBooleanValue();
		} catch (Exception e) {
			return false;
		}
	}
	
	public void setChangePassword(boolean chngPw) {
		user.setAttribute(Globals.USERS_USER_ATTR_CHANGEPW, Boolean.toString(chngPw));			
	}
	
	public String getDescription() {
		return user.getAttributeValue("name");
	}
	
	public void setDescription(String descr) {
		user.setAttribute("name", descr);
	}
	
	public String getUsername() {
		return user.getAttributeValue("username");
	}
	
	public boolean hasAccess(String aAccess) {
		if (getUsername().equals("admin")) {
			return true;
		}

		// Example: "config|backup" reads the access attribute of user/config/backup.
		String[] access = aAccess.split("\\|");
		Element element = user;
		for (String nodeName : access) {
			if (element == null) {
				return false;
			}
			// A missing child makes element null; the next pass then returns false, or, on the
			// last name, the attribute read below throws and yields false.
			element = element.getChild(nodeName);
		}

		try {
			boolean ret = element.getAttribute("access").getBooleanValue();
			return ret;
		} catch (Exception e) {
			return false;
		}
	}
	
	public void setAccess(String aAccess, boolean access) {
		if (getUsername().equals("admin")) {
			return;
		}
		String[] path = aAccess.split("\\|");
		Element element = user;
		for (String nodeName : path) {
			// Missing path elements are created, so setting access always succeeds and adds nodes
			// as a side effect.
			if (element.getChild(nodeName) == null) {
				element.addContent(new Element(nodeName));
			}
			
			element = element.getChild(nodeName);
		}

		element.setAttribute("access", Boolean.toString(access));
	}
	
	public int getLevel(String aAccess) {
		if (getUsername().equals("admin")) {
			return 100;
		}
		
		String[] access = aAccess.split("\\|");
		Element element = user;
		if (element == null) {
			return 0;
		}

		for (String nodeName : access) {
			if (element == null) {
				return 0;
			}
			element = element.getChild(nodeName);
		}

		try {
			// A missing node or attribute raises NullPointerException and a non-integer value
			// DataConversionException; both yield 0.
			int ret = element.getAttribute("level").getIntValue();
			return ret;
		} catch (DataConversionException | NullPointerException e) {
			return 0;
		}
	}
	
	public void setLevel(String aAccess, int level) {
		if (getUsername().equals("admin")) {
			return;
		}

		String[] access = aAccess.split("\\|");
		Element element = user;
		for (String nodeName : access) {
			if (element.getChild(nodeName) == null) {
				element.addContent(new Element(nodeName));
			}
			element = element.getChild(nodeName);
		}

		element.setAttribute("level", Integer.toString(level));
		// Access follows the level: level 3 sets access true, while level 0 or below sets it
		// false.
		element.setAttribute("access", Boolean.toString(level > 0));
	}
	
	public double getPwScore() {
		if (user.getAttribute("pwscore") == null)
			return 0.0;
		
		// A pwscore that is not a number throws NumberFormatException here.
		return Double.parseDouble(user.getAttributeValue("pwscore"));
	}
	
	public void setPassword(char[] password) {
		user.setAttribute("changepw", "false");
		double score = PasswordCheck.check(new String(password));
		// Rounds to two decimals, e.g. 0.666 becomes 0.67; check already returns tenths, so its
		// values pass through unchanged.
		score = Math.round(score * 100) / 100.0d;
		user.setAttribute("pwscore", Double.toString(score));
		// The hash covers both username and password, which lets matchLogin check both with one
		// comparison.
		user.setAttribute("pwsec", HashUtils.doHash(getUsername(), password));
	}

	public boolean matchLogin(String username, char[] password) {
		if (user.getAttribute("pwsec") == null) {
			// Users without pwsec are matched by plain comparison of the username and the password
			// attribute.
			return username.equals(getUsername()) && user.getAttributeValue("password").equals(new String(password));
		} else {
			return user.getAttributeValue("pwsec").equals(HashUtils.doHash(username, password));
		}
	}

	@Override
	public String toString() {
		return getDescription();
	}
	
	public boolean isVisible() {
		try {
			// A missing or non-boolean visible attribute counts as not visible.
			return user.getAttribute("visible").getBooleanValue();
		} catch (Exception e) {
			return false;
		}
	}
	
	public void setVisible(boolean isVisible) {
		user.setAttribute("visible", Boolean.toString(isVisible));			
	}

	public Element getElement() {
		// Returns the live element; EpSystemUserPool re-attaches it and SystemUser reads pwsec
		// from it.
		return user;
	}

	public void setPwHasBeenChanged(boolean pwHasBeenChanged) {
		this.pwHasBeenChanged = pwHasBeenChanged;
	}

	public boolean getPwHasBeenChanged() {
		return pwHasBeenChanged;
	}

}
