// Stand-in server state: accounts, api tokens, installations, synced records and backups, kept in memory.
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in server keeps, in memory, for every endpoint. All methods are synchronized:
 * the server answers on several threads.
 */
public class Store {

	public static class Account {
		public final String id;
		public String email;
		public String password;
		public String firstName;
		public String lastName;
		public String birthday;
		public String gender;
		public String fbId;
		public final List<String> apiTokens = new ArrayList<>();

		Account(String id) {
			this.id = id;
		}
	}

	/** One synced record of a user, with the time (seconds) and the api token of its last change. */
	public static class Record {
		public final String guid;
		public final String type;
		public Map<String, Object> data;
		public long created;
		public long changed;
		public boolean deleted;
		public String changedBy;

		Record(String guid, String type) {
			this.guid = guid;
			this.type = type;
		}
	}

	public static class Backup {
		public final String fileName;
		public final byte[] content;
		public final long time;

		Backup(String fileName, byte[] content, long time) {
			this.fileName = fileName;
			this.content = content;
			this.time = time;
		}
	}

	public static class Installation {
		public final String token;
		public final String device;
		public final String app;
		public String pushToken;
		public final List<Map<String, String>> events = new ArrayList<>();

		Installation(String token, String device, String app) {
			this.token = token;
			this.device = device;
			this.app = app;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> byToken = new HashMap<>();
	private final Map<String, Installation> installations = new LinkedHashMap<>();
	private final Map<String, Map<String, Record>> records = new HashMap<>();
	private final Map<String, List<Backup>> backups = new HashMap<>();
	private final Map<String, Account> resetCodes = new HashMap<>();
	private final Map<String, Account> loginCodes = new HashMap<>();
	private final List<String> outbox = new ArrayList<>();

	public static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	String newId(int bytes) {
		StringBuilder sb = new StringBuilder();
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---- accounts and tokens

	public synchronized Account findByEmail(String email) {
		if (email == null)
			return null;
		for (Account a : accounts.values())
			if (a.email != null && a.email.equalsIgnoreCase(email.trim()))
				return a;
		return null;
	}

	public synchronized Account findByFacebook(String fbId) {
		for (Account a : accounts.values())
			if (fbId != null && fbId.equals(a.fbId))
				return a;
		return null;
	}

	public synchronized Account account(String id) {
		return id == null ? null : accounts.get(id);
	}

	/** A new account, or null when the e-mail is taken. */
	public synchronized Account signUp(String email, String password, String firstName, String lastName) {
		if (findByEmail(email) != null)
			return null;
		Account a = new Account(newId(12));
		a.email = email.trim();
		a.password = password;
		a.firstName = firstName;
		a.lastName = lastName;
		accounts.put(a.id, a);
		return a;
	}

	/** The account when the password matches, else null. */
	public synchronized Account checkPassword(String email, String password) {
		Account a = findByEmail(email);
		return a != null && a.password != null && a.password.equals(password) ? a : null;
	}

	/** Issues a new api token for the account; the older ones stay valid. */
	public synchronized String issueToken(Account a) {
		String t = newId(16);
		a.apiTokens.add(t);
		byToken.put(t, a);
		return t;
	}

	public synchronized Account byApiToken(String token) {
		return token == null ? null : byToken.get(token);
	}

	/** A one-time code that the web login's success page turns into the login info. */
	public synchronized String loginCode(Account a) {
		String c = newId(12);
		loginCodes.put(c, a);
		return c;
	}

	public synchronized Account useLoginCode(String code) {
		return code == null ? null : loginCodes.remove(code);
	}

	/** Keeps (and prints) the mail with the reset link: no mail leaves here. Returns the code. */
	public synchronized String lostPassword(Account a) {
		String c = newId(12);
		resetCodes.put(c, a);
		String mail = "to " + a.email + ": gravidanza://code=" + c;
		outbox.add(mail);
		System.out.println("[stand-in server] mail " + mail);
		return c;
	}

	public synchronized Account resetAccount(String code) {
		return code == null ? null : resetCodes.get(code);
	}

	/** Sets the new password, spends the code and revokes the account's api tokens. */
	public synchronized void resetPassword(String code, String password) {
		Account a = resetCodes.remove(code);
		a.password = password;
		for (String t : a.apiTokens)
			byToken.remove(t);
		a.apiTokens.clear();
	}

	public synchronized List<String> outbox() {
		return new ArrayList<>(outbox);
	}

	// ---- installations, push tokens, analytics

	public synchronized Installation newInstallation(String device, String app) {
		Installation i = new Installation(newId(16), device, app);
		installations.put(i.token, i);
		return i;
	}

	public synchronized Installation installation(String token) {
		return token == null ? null : installations.get(token);
	}

	public synchronized void savePushToken(Installation i, String pushToken) {
		i.pushToken = pushToken;
	}

	public synchronized void logEvent(Installation i, Map<String, String> event) {
		i.events.add(event);
	}

	// ---- sync

	/**
	 * Applies one operation for the user and returns the record, or null for a delete of a guid the
	 * user doesn't have. An add without a guid gets a new one, but for a note: the app keeps one note
	 * a day and sends it without a guid, so that day's note is the one changed.
	 */
	public synchronized Record apply(String userId, String op, Map<String, Object> data, String byToken) {
		Map<String, Record> mine = records.computeIfAbsent(userId, k -> new LinkedHashMap<>());
		String guid = data.get("guid") == null ? "" : data.get("guid").toString();
		if (guid.isEmpty() && "note".equals(data.get("type")))
			for (Record n : mine.values())
				if (n.type.equals("note") && String.valueOf(data.get("note_date")).equals(n.data.get("note_date")))
					guid = n.guid;
		Record r = mine.get(guid);
		long now = now();
		if (r == null) {
			// deleting what isn't there changes nothing; an update of an unknown guid stores it
			if (op.equals("delete"))
				return null;
			r = new Record(guid.length() > 0 ? guid : newId(12), data.get("type").toString());
			r.created = now;
			mine.put(r.guid, r);
		}
		if (op.equals("delete")) {
			r.deleted = true;
		} else {
			Map<String, Object> d = new LinkedHashMap<>(data);
			// the luid is the sending device's own row id: it is answered back, not kept
			d.remove("luid");
			d.put("guid", r.guid);
			d.put("type", r.type);
			r.data = d;
			r.deleted = false;
		}
		r.changed = now;
		r.changedBy = byToken;
		return r;
	}

	/**
	 * The user's records changed since the given time (seconds, inclusive; all live records when
	 * negative), leaving out those last changed through the asking token: that device has them.
	 */
	public synchronized List<Record> changedSince(String userId, long since, String askingToken) {
		List<Record> out = new ArrayList<>();
		Map<String, Record> mine = records.get(userId);
		if (mine == null)
			return out;
		for (Record r : mine.values()) {
			if (since < 0 ? r.deleted : r.changed < since)
				continue;
			if (askingToken != null && askingToken.equals(r.changedBy))
				continue;
			out.add(r);
		}
		return out;
	}

	public synchronized List<Record> records(String userId, String type) {
		List<Record> out = new ArrayList<>();
		Map<String, Record> mine = records.get(userId);
		if (mine != null)
			for (Record r : mine.values())
				if (r.type.equals(type))
					out.add(r);
		return out;
	}

	// ---- backups

	public synchronized void backup(Account a, String fileName, byte[] content) {
		backups.computeIfAbsent(a.id, k -> new ArrayList<>()).add(new Backup(fileName, content, now()));
	}

	public synchronized List<Backup> backups(String userId) {
		List<Backup> b = backups.get(userId);
		return b == null ? new ArrayList<>() : new ArrayList<>(b);
	}
}
