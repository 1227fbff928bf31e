package com.galsarex.strikers1945_2_saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseJobsTest extends AppFirebaseCase {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own path.
	 */
	private final String path = unique("db/node");

	private List<String> set(String path, String json) {
		return send(511, 7, 0, list(path, json));
	}

	/** What 515 reads at path, as the engine hears it. */
	private String read(String path) {
		// get(0) expects exactly one native call for each read.
		return send(515, 8, 0, list(path, 3L)).get(0);
	}

	private static String value(String text) {
		return "nativeFirebaseReadValue(" + text + ", 8, 3)";
	}

	/** Children u01.. with sc 10, 20, .. */
	private String ranking(int count) {
		// "none" has no sc, so it shows where a child without a score sorts.
		StringBuilder json = new StringBuilder("{\"none\":{\"name\":\"x\"}");
		for (int i = 1; i <= count; i++) {
			// %02d keeps u01..u99 in number order when sorted as text, for example u09 before u10.
			json.append(String.format(",\"u%02d\":{\"sc\":%d}", i, i * 10));
		}
		set(path, json.append('}').toString());
		return path;
	}

	private static List<String> keys(int from, int to) {
		List<String> keys = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			keys.add(String.format("u%02d", i));
		}
		return keys;
	}

	@Test
	public void setValueReplacesTheNode() {
		set(path, "{\"a\":1,\"b\":2}");
		// The second set replaces the node whole, so a and b are gone.
		assertEquals(Arrays.asList("nativeFirebaseWriteSuccess(7)"), set(path, "{\"c\":{\"d\":\"e\"}}"));
		assertEquals(value("{\"c\":{\"d\":\"e\"}}"), read(path));
		// Malformed JSON produces no native call and leaves the node as it was.
		assertEquals("malformed JSON sends nothing", Arrays.asList(), set(path, "{\"c\":"));
		assertEquals(value("{\"c\":{\"d\":\"e\"}}"), read(path));
	}

	@Test
	public void updateValueMergesTopLevelKeys() {
		set(path, "{\"a\":1,\"b\":2,\"c\":{\"d\":1}}");
		// A null removes b, a is kept, and c is replaced whole, so its old d is lost.
		assertEquals(Arrays.asList("nativeFirebaseWriteSuccess(9)"), send(512, 9, 0, list(path, "{\"b\":null,\"c\":{\"e\":2}}")));
		assertEquals(value("{\"a\":1,\"c\":{\"e\":2}}"), read(path));
	}

	@Test
	public void removeValue() {
		set(path + "/a", "{\"x\":1}");
		set(path + "/b", "{\"x\":1}");
		send(513, 0, 0, path + "/a");
		app.doFirebaseEditorRemoveValue(path + "/b");
		// Both ways of removing leave no children, and an empty node reads as an empty string.
		assertEquals(value(""), read(path));
	}

	@Test
	public void runCountIncrementsCnt() {
		set(path, "{\"cnt\":4}");
		// 514 raises cnt from 4 to 5 and reports the new node with arg1 6 and kind 0.
		assertEquals(Arrays.asList("nativeFirebaseReadValue({\"cnt\":5}, 6, 0)"), send(514, 6, 0, path));
		assertEquals(value("{\"cnt\":5}"), read(path));

		set(path, "{\"other\":4}");
		// A node without cnt fails, with the same 6 and 0, and stays unchanged.
		assertEquals("the transaction's error path", Arrays.asList("nativeFirebaseReadFailed(6, 0)"), send(514, 6, 0, path));
		assertEquals(value("{\"other\":4}"), read(path));

		// Counting a missing path does not create it.
		send(514, 6, 0, path + "/absent");
		assertEquals(value(""), read(path + "/absent"));
	}

	@Test
	public void readValueGivesObjectsLeavesAndNothing() {
		set(path, "{\"name\":\"p1\",\"sc\":1200}");
		assertEquals(value("{\"name\":\"p1\",\"sc\":1200}"), read(path));
		// Leaves come back as plain text, and a missing path comes back as "".
		assertEquals(value("p1"), read(path + "/name"));
		assertEquals(value("1200"), read(path + "/sc"));
		assertEquals(value(""), read(path + "/absent"));

		assertEquals("mail sync deletes what it read, and still sends it",
				Arrays.asList("nativeFirebaseReadValue({\"name\":\"p1\",\"sc\":1200}, 107, 5)"), send(515, 107, 0, list(path, 5L)));
		assertEquals(value(""), read(path));
	}

	@Test
	public void readScoreGivesTheTwentyHighest() throws Exception {
		ranking(25);
		// 25 scored children: the twenty highest are u06..u25 (sc 60..250), in ascending order,
		// and arg2 2 comes back as the kind.
		List<String> calls = send(516, 4, 2, path);
		assertTrue(calls.get(0).endsWith(", 4, 2)"));
		assertEquals(keys(6, 25), new ArrayList<String>(json(calls.get(0)).keySet()));
	}

	@Test
	public void endlessTopGivesTheFiftyLowest() throws Exception {
		ranking(55);
		// Fifty lowest of 55 scored children plus "none": none first, since a child without sc
		// orders before any score, then u01..u49.
		List<String> expected = keys(1, 49);
		expected.add(0, "none");
		assertEquals(expected, new ArrayList<String>(json(send(517, 4, 0, path).get(0)).keySet()));
	}

	@Test
	public void endlessMyGivesTheTenHighestUpToTheScoreTiesIncluded() throws Exception {
		ranking(13);
		set(path + "/zz", "{\"sc\":120}");
		// With sc 10..130 and zz at 120, a cap of 120 leaves u01..u12 and zz. The ten highest of
		// those are u04..u12 (40..120) and zz, which ties u12 and follows it by key.
		List<String> expected = keys(4, 12);
		expected.add("zz");
		assertEquals(expected, new ArrayList<String>(json(send(518, 4, 120, path).get(0)).keySet()));
	}

	@Test
	public void endlessPartGivesKeysInIntegerOrder() throws Exception {
		for (int i = 1; i <= 20; i++) {
			set(path + "/" + i, "{\"sc\":" + i + "}");
		}
		// Keys come in integer order, 1 to 10. In text order "10" would come before "2".
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"),
				new ArrayList<String>(json(send(519, 4, 0, list(path, 1, 10)).get(0)).keySet()));
		// Both ends of the range are included: 11 and 12.
		assertEquals(Arrays.asList("nativeFirebaseReadValue({\"11\":{\"sc\":11},\"12\":{\"sc\":12}}, 4, 0)"), send(519, 4, 0, list(path, 11, 12)));
	}

	@Test
	public void readMailSendsPersonalMailOnceAndMailForAll() {
		send(501, 1, 0, list(unique("mail") + "@example.com", "secret1"));
		set("mails/firebase/" + app.getUserId(), "{\"m1\":{\"gold\":5}}");
		set("mails/whole", "{\"w1\":{\"gem\":1}}");
		// The personal mail under the user's uid comes with kind 2 and the mail for all with kind
		// 4, both with arg1 1.
		assertEquals(Arrays.asList("nativeFirebaseReadValue({\"m1\":{\"gold\":5}}, 1, 2)", "nativeFirebaseReadValue({\"w1\":{\"gem\":1}}, 1, 4)"),
				send(521, 0, 0, null));
		// A second 521 repeats only the mail for all, so the personal mail was removed after it
		// was sent.
		assertEquals(Arrays.asList("nativeFirebaseReadValue({\"w1\":{\"gem\":1}}, 1, 4)"), send(521, 0, 0, null));
	}

	@Test
	public void serverTimeIsTheDevicesTime() {
		long before = ShadowSystem.currentTimeMillis();
		String call = send(550, 0, 0, null).get(0);
		// The device time is taken from between the parentheses of nativeFirebaseReadTime.
		double time = Double.parseDouble(call.substring(call.indexOf('(') + 1, call.length() - 1));
		assertTrue(time >= before && time <= ShadowSystem.currentTimeMillis());
	}

	@Test
	public void editorReadStringGivesTheLastChild() {
		// An empty node sends nothing back.
		assertEquals(Arrays.asList(), send(593, 2, 0, path));
		send(592, 0, 0, list(path + "/k1", "first"));
		send(592, 0, 0, list(path + "/k2", "second"));
		// Only the last child written, k2, is sent, with arg1 2 as its second argument.
		assertEquals(Arrays.asList("nativeFirebaseEditorReadString({\"k2\":\"second\"}, 2)"), send(593, 2, 0, path));
	}

	@Test
	public void generateKeyGivesFreshOrderedKeysAndWritesNothing() {
		String first = app.dbGenerateKey(path);
		String second = app.dbGenerateKey(path);
		assertNotEquals(first, second);
		// Later keys sort after earlier ones as text, and are not all digits.
		assertTrue(first.compareTo(second) < 0 && !first.matches("[0-9]+"));
		assertEquals(value(""), read(path));
	}
}
