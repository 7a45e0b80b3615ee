/*
 * Shared constants for the login code: file paths of the users XML, backend path prefixes,
 * frontend access keys, cookie and header names carrying login ids, and the element and attribute
 * names of the users XML. As interface fields they are implicitly public, static and final, so the
 * written modifiers repeat the defaults.
 */
package de.evbelor.login.model;

public interface Globals {
	
	// Files
	public static final String FILE_BT1_USER = "/home/bt1/config/users.xml";
	/**
	 * Concatenates to "/config/chroot/home/bt1/config/users.xml".
	 */
	public static final String FILE_ROOT_USER = "/config/chroot" + FILE_BT1_USER;

	// Backend
	public static final String BACKEND_WEBIF = "/webif";
	/**
	 * Backend path prefixes, in the same form as the "/webif" that starts SecurityAdapter's
	 * servlet path.
	 */
	public static final String BACKEND_WEB_HOOC = "/web.hooc";
	public static final String BACKEND_WEB_LOGICS = "/web.logics";
	public static final String BACKEND_WEB_UPNP = "/web.upnp";
	
	// Frontend access keys
	public static final String FRONTEND_KEY_PROJECT_MANAGER = "project-manager";
	/**
	 * Values differ from the constant names in places, e.g. the Java editor key is "editor" and
	 * the HOOC gateway manager key is "hooc-gwm".
	 */
	public static final String FRONTEND_KEY_JAVA_EDITOR = "editor";
	public static final String FRONTEND_KEY_LOGIC_EDITOR = "logic-editor";
	public static final String FRONTEND_KEY_CUBEVISION_EDITOR = "cubevision-editor";
	public static final String FRONTEND_KEY_COMPONENT_BUILDER = "component-builder";
	public static final String FRONTEND_KEY_HOOC_GATEWAY_MANAGER = "hooc-gwm";
	public static final String FRONTEND_KEY_CONFIG_TOOL = "config-tool";
	public static final String FRONTEND_KEY_STATUS_NOTIFICATION_LOG = "status-notification";
	public static final String FRONTEND_KEY_UPNP_CONFIG = "upnp-config";
	public static final String FRONTEND_KEY_BAB_STARTER = "bab-starter";
	public static final String FRONTEND_KEY_SERVICE_PAGES = "service";
	public static final String FRONTEND_KEY_UPDATE = "update";
	public static final String FRONTEND_KEY_BAB_SECURELINK = "bab-securelink";

	
	// Cookies HTTP Header Secure
	public static final String COOKIE_SYSTEM_SESSION = "BT-System-Session";
	public static final String COOKIE_SYSTEM_USER_LOGINID = "configLoginId"; // http
	/**
	 * Browsers accept a cookie whose name starts with __Secure- only when it is set with the
	 * Secure flag from an HTTPS origin.
	 */
	public static final String COOKIE_SECURE_SYSTEM_USER_LOGINID = "__Secure-configLoginId"; // https
	public static final String COOKIE_EP_STRING_VALID = "__Secure-epStringValid"; // https
	public static final String COOKIE_LOGINID = "loginId";

	// Cookie HTTP Headers
	public static final String HEADER_SYSTEM_USER_LOGINID = "X-BT-ConfigLoginId";
	/**
	 * Header counterparts of the login id cookies, for system users and visualisation users.
	 */
	public static final String HEADER_VISU_USER_LOGINID = "X-BT-LoginId";
	
	// Header
	public static final String HEADER_SSE_CLIENT_ID = "X-BT-SSE-Client";

	// Str Object
	public static final String STRING_OBJECTS = "config/stobject.xml";

	// Specialuser
	public static final String USERS_ADMIN = "admin";

	// Users Levels Tags
	public static final String USERS_ROOT = "ep2users";
	/**
	 * Element names under a user element; EpSystemUser joins such names with '|' to form access
	 * and level paths.
	 */
	public static final String USERS_ABBKNX_TAG = "abbknx";
	public static final String USERS_BACKUP_RESTORE_TAG = "backup_restore";
	public static final String USERS_BACKUP_TAG = "backup";
	public static final String USERS_BCU_RESET_TAG = "bcu_reset";
	public static final String USERS_COLDSTART_TAG = "coldstart";
	public static final String USERS_CONFIG_TAG = "config";
	public static final String USERS_CONTROL_TAG = "control";
	public static final String USERS_DATABASE_TAG = "database";
	public static final String USERS_DISKMANAGER_TAG = "diskmanager";
	public static final String USERS_FILETRANSFER_TAG = "filetransfer";
	public static final String USERS_KNX_TAG = "knx";
	public static final String USERS_LED_TEST_TAG = "led_test";
	public static final String USERS_LICENCE_TAG = "licence";
	public static final String USERS_RESTORE_TAG = "restore";
	public static final String USERS_STARTPAGE_TAG = "startpage";
	public static final String USERS_USERADMIN_TAG = "useradmin";
	public static final String USERS_VISU_TAG = "visualization";
	public static final String USERS_VPNADMIN_TAG = "vpnadmin";
	public static final String USERS_VPNADMIN_SSL_TAG = "vpnadmin_ssl";
	public static final String USERS_WARMSTART_TAG = "warmstart";
	public static final String USERS_USER_TAG = "user";
	
	// Users Level User Attributes
	public static final String USERS_USER_ATTR_ACCESS = "access";
	/**
	 * EpSystemUser reads and writes changepw through this constant, but uses the other attribute
	 * names as identical literal strings, so renaming one of those here alone changes nothing
	 * there.
	 */
	public static final String USERS_USER_ATTR_CHANGEPW = "changepw";
	public static final String USERS_USER_ATTR_EXPIREPW = "expirepw";
	public static final String USERS_USER_ATTR_ID = "id";
	public static final String USERS_USER_ATTR_LEVEL = "level";
	public static final String USERS_USER_ATTR_NAME = "name";
	/**
	 * Plaintext attribute found in version 0.1 files; EpSystemUserPool hashes it into pwsec and
	 * removes it.
	 */
	public static final String USERS_USER_ATTR_PASSWORD = "password";
	public static final String USERS_USER_ATTR_PW_SCORE = "pwscore";
	public static final String USERS_USER_ATTR_PW_SEC = "pwsec";
	public static final String USERS_USER_ATTR_USERNAME = "username";
	public static final String USERS_USER_ATTR_VISIBLE = "visible";
}
