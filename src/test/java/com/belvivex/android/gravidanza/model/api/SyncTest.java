/*
 * Checks the exchange between the local tables and the test server. Local rows go out through
 * ApiDispatcher.push, server-side changes come in through ApiDispatcher.synch, and each reply is
 * passed to SyncronizerManager.pull. Each test signs a user in with signedIn, runs one request,
 * and waits with await until its callback has fired. It then compares the server's store with the
 * local rows. With a token the server does not know, the request fails with 401 and the local
 * table stays empty.
 */
package com.belvivex.android.gravidanza.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;
import com.belvivex.android.gravidanza.ServerTestSupport;
import com.belvivex.android.gravidanza.model.db.vo.Contractions;
import com.belvivex.android.gravidanza.model.db.vo.Todo;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/** Push and pull as SplashActivity joins them: ApiDispatcher.push / synch, then SyncronizerManager.pull. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTestSupport {

	@Test
	public void aLocalContractionIsPushedUnderTheUser() throws Exception {
		Store.Account account = signedIn("push@mail.example", null);
		Contractions contraction = new Contractions();
		// Start and end are epoch seconds, 60 apart; the server must hold the start as the same
		// instant written in API_DATEFORMAT.
		contraction.setStart(1767261600L);
		contraction.setEnd(1767261660L);
		contraction.save();

		pushAndPullTheReply();

		List<Store.Record> onServer = server.store.records(account.id, "contraction");
		assertEquals(DateHelper.date2TexualDate(DateHelper.timestamp2Date(1767261600L), DateHelper.API_DATEFORMAT),
				onServer.get(0).data.get("start_datetime"));
		// The local row carries the guid the server assigned, and the pending list is empty once
		// the reply has been pulled.
		assertEquals(onServer.get(0).guid, Contractions.listAll(Contractions.class).get(0).getGuid());
		assertTrue(SyncronizerManager.getAllPendingChanges().isEmpty());
	}

	@Test
	public void pullingTheMergeReplyUpdatesThePushedRowInsteadOfAddingOne() throws Exception {
		Store.Account account = signedIn("once@mail.example", null);
		Todo todo = new Todo();
		todo.setWhat_do("Preparare la borsa");
		todo.save();

		pushAndPullTheReply();

		List<Todo> mine = Todo.listAll(Todo.class);
		// There is one row, not two: pulling the reply updates the row just pushed with the
		// server's guid instead of inserting a copy.
		assertEquals(1, mine.size());
		assertEquals(server.store.records(account.id, "todo").get(0).guid, mine.get(0).getGuid());
	}

	/** As SplashActivity does with pending changes: push, then pull the reply. */
	private static void pushAndPullTheReply() throws Exception {
		// reply is set only after pull has run in the callback, so when await returns, the local
		// tables already reflect the reply.
		AtomicReference<JSONObject> reply = new AtomicReference<>();
		new ApiDispatcher().push(context(), SyncronizerManager.getAllPendingChanges(), r -> {
			SyncronizerManager.pull(r);
			reply.set(r);
		}, null);
		await(() -> reply.get() != null);
	}

	@Test
	public void aChangeMadeOnTheServerComesBackThroughSynch() throws Exception {
		Store.Account account = signedIn("pull@mail.example", null);
		// The record is added straight into the store for this account with no local row; synch
		// must bring back the guid the server gave it.
		Store.Record made = server.store.apply(account.id, "add", contraction("2026-01-02 10:00:00", "2026-01-02 10:01:00"), null);

		AtomicReference<JSONObject> reply = new AtomicReference<>();
		new ApiDispatcher().synch(context(), r -> {
			SyncronizerManager.pull(r);
			reply.set(r);
		}, null);
		await(() -> reply.get() != null);

		List<Contractions> mine = Contractions.listAll(Contractions.class);
		assertEquals(1, mine.size());
		assertEquals(made.guid, mine.get(0).getGuid());
		// The start comes back as epoch seconds parsed from the server's text in API_DATEFORMAT.
		assertEquals(DateHelper.date2TimeStamp(DateHelper.textualDate2Date("2026-01-02 10:00:00", DateHelper.API_DATEFORMAT, null)).longValue(),
				mine.get(0).getStart());
	}

	@Test
	public void aSynchWithAWrongTokenFailsAndChangesNothing() throws Exception {
		// The local token is one the server does not know, so the error callback receives a
		// VolleyError whose network status is 401.
		Store.Account account = signedIn("wrong@mail.example", "not-a-token");
		server.store.apply(account.id, "add", contraction("2026-01-02 10:00:00", "2026-01-02 10:01:00"), null);

		AtomicReference<VolleyError> error = new AtomicReference<>();
		new ApiDispatcher().synch(context(), SyncronizerManager::pull, error::set);
		await(() -> error.get() != null);

		assertEquals(401, error.get().networkResponse.statusCode);
		assertTrue(Contractions.listAll(Contractions.class).isEmpty());
	}

	/**
	 * The record body an add takes on the server: the type, plus start and end as text.
	 */
	private static Map<String, Object> contraction(String start, String end) {
		Map<String, Object> data = new HashMap<>();
		data.put("type", "contraction");
		data.put("start_datetime", start);
		data.put("end_datetime", end);
		return data;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
