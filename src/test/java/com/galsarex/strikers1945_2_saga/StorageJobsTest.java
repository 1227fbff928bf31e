/*
 * Checks the storage Messages, with each func argument echoed from arg1. 601 uploads even over a
 * saved file, 602 refuses to, and 603 downloads. 604 sets a file's metadata to "open" and sends
 * nothing back. A path made unique per test keeps files of other tests out of the way.
 */
package com.galsarex.strikers1945_2_saga;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StorageJobsTest extends AppFirebaseCase {
	private final String path = unique("saves/player");

	private static List<String> calls(String... calls) {
		return Arrays.asList(calls);
	}

	@Test
	public void forcedUploadStoresOverASavedFile() {
		assertEquals(calls("nativeFirebaseUploadStorageSuccess(3)"), send(601, 3, 0, list(path, "first")));
		assertEquals(calls("nativeFirebaseUploadStorageSuccess(3)"), send(601, 3, 0, list(path, "second")));
	}

	@Test
	public void uploadIsRefusedOverASavedFileUntilItsDispositionChanges() {
		assertEquals(calls("nativeFirebaseUploadStorageSuccess(3)"), send(602, 3, 0, list(path, "first")));
		// true tells the engine the file is already saved.
		assertEquals(calls("nativeFirebaseUploadStorageFailed(3, true)"), send(602, 3, 0, list(path, "second")));
		assertEquals(calls(), send(604, 0, 0, list(path, "open")));
		// After 604 marks the file "open", 602 may write over it.
		assertEquals(calls("nativeFirebaseUploadStorageSuccess(3)"), send(602, 3, 0, list(path, "third")));
	}

	@Test
	public void downloadGivesASavedFileWhole() {
		// Non-ASCII text must come back unchanged, character for character.
		String text = "{\"gold\":10,\"name\":\"세이브 ✓\"}";
		send(601, 3, 0, list(path, text));
		assertEquals(calls("nativeFirebaseDnloadStorageSuccess(" + path + ", " + text + ", 4)"), send(603, 4, 0, path));
	}

	@Test
	public void downloadFailures() {
		// Only a missing file gives true; the other two failures give false.
		assertEquals("a missing file", calls("nativeFirebaseDnloadStorageFailed(4, true)"), send(603, 4, 0, path));
		send(601, 3, 0, list(path, "text"));
		send(604, 0, 0, list(path, "open"));
		assertEquals("not saved", calls("nativeFirebaseDnloadStorageFailed(4, false)"), send(603, 4, 0, path));
		// 10241 single-byte characters, one byte past 10 KiB.
		send(601, 3, 0, list(path, String.join("", Collections.nCopies(10241, "x"))));
		assertEquals("too large", calls("nativeFirebaseDnloadStorageFailed(4, false)"), send(603, 4, 0, path));
	}

	@Test
	public void metadataOnAMissingFileChangesNothing() {
		// 604 on a missing file creates nothing, so the download below still fails as missing.
		assertEquals(calls(), send(604, 0, 0, list(path, "open")));
		assertEquals(calls("nativeFirebaseDnloadStorageFailed(4, true)"), send(603, 4, 0, path));
	}
}
