// Stand-in server: the HTML of the web login pages that LoginWebActivity shows.
package standin;

/**
 * Plain forms; each posts back to its own address, and a correct login is redirected by the
 * server to loginsuccess, which the app intercepts.
 */
class Pages {

	static String page(String title, String error, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ (error == null ? "" : "<p class=\"error\">" + escape(error) + "</p>") + body + "</body></html>";
	}

	static String login(String bundle, String error) {
		return page("Accedi", error, "<form method=\"post\" action=\"/mobile/auth/\">"
				+ "<input type=\"hidden\" name=\"bundleid\" value=\"" + escape(bundle == null ? "" : bundle) + "\">"
				+ "<p><input type=\"email\" name=\"email\" placeholder=\"E-mail\"></p>"
				+ "<p><input type=\"password\" name=\"password\" placeholder=\"Password\"></p>"
				+ "<p><button type=\"submit\">Accedi</button></p></form>"
				+ "<p><a href=\"/mobile/auth/register\">Registrati</a> &middot; <a href=\"/mobile/auth/lostpassword\">Password dimenticata?</a></p>");
	}

	static String register(String error) {
		return page("Registrati", error, "<form method=\"post\" action=\"/mobile/auth/register\">"
				+ "<p><input name=\"first_name\" placeholder=\"Nome\"></p>"
				+ "<p><input name=\"last_name\" placeholder=\"Cognome\"></p>"
				+ "<p><input type=\"email\" name=\"email\" placeholder=\"E-mail\"></p>"
				+ "<p><input type=\"password\" name=\"password\" placeholder=\"Password\"></p>"
				+ "<p><input type=\"password\" name=\"password_confirm\" placeholder=\"Ripeti la password\"></p>"
				+ "<p><label><input type=\"checkbox\" name=\"privacy\" value=\"1\"> Accetto l'informativa sulla privacy</label></p>"
				+ "<p><label><input type=\"checkbox\" name=\"tos\" value=\"1\"> Accetto i termini del servizio</label></p>"
				+ "<p><button type=\"submit\">Registrati</button></p></form>");
	}

	static String lostPassword(String error, boolean sent) {
		return page("Password dimenticata", error, sent ? "<p>Ti abbiamo inviato un'e-mail con il link per scegliere una nuova password.</p>"
				: "<form method=\"post\" action=\"/mobile/auth/lostpassword\">"
						+ "<p><input type=\"email\" name=\"email\" placeholder=\"E-mail\"></p>"
						+ "<p><button type=\"submit\">Invia</button></p></form>");
	}

	static String resetPassword(String code, String error) {
		return page("Nuova password", error, "<form method=\"post\" action=\"/mobile/auth/resetPassword/" + escape(code) + "\">"
				+ "<p><input type=\"password\" name=\"new\" placeholder=\"Nuova password\"></p>"
				+ "<p><input type=\"password\" name=\"new_confirm\" placeholder=\"Ripeti la password\"></p>"
				+ "<p><button type=\"submit\">Salva</button></p></form>");
	}

	static String resetDone(String appLink) {
		return page("Password cambiata", null, "<p><a href=\"" + escape(appLink) + "\">Torna all'app</a></p>");
	}

	static String message(String text) {
		return page("Gravidanza", text, "");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
