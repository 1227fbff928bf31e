// Stand-in for the game's C++ engine, whose native side is not rebuilt: a Robolectric shadow of
// AppFirebase's native methods. Each call prints one line with its name and arguments, and is recorded
// in calls, where tests read it.
package engine;

import com.galsarex.strikers1945_2_saga.AppFirebase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(AppFirebase.class)
public class ShadowAppFirebase {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Formats a call as the tests read it, joining the arguments' toString with ", " and no
	 * quoting. For example, nativeFirebaseReadValue("{\"a\":1}", 3, 7L) records
	 * nativeFirebaseReadValue({"a":1}, 3, 7), and AppFirebaseCase.json cuts the JSON out at its
	 * first "}, ".
	 */
	private static void record(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i == 0 ? "" : ", ").append(args[i]);
		}
		calls.add(line.append(')').toString());
		System.out.println("native " + line);
	}

	@Implementation
	protected static void nativeFirebaseAfterSignIn() {
		record("nativeFirebaseAfterSignIn");
	}

	@Implementation
	protected static void nativeFirebaseAfterSignOut() {
		record("nativeFirebaseAfterSignOut");
	}

	@Implementation
	protected static void nativeFirebaseCreateUser() {
		record("nativeFirebaseCreateUser");
	}

	@Implementation
	protected static void nativeFirebaseWriteSuccess(int func) {
		record("nativeFirebaseWriteSuccess", func);
	}

	@Implementation
	protected static void nativeFirebaseWriteFailed(int func, int errCode) {
		record("nativeFirebaseWriteFailed", func, errCode);
	}

	@Implementation
	protected static void nativeFirebaseReadValue(String value, int func, long kind) {
		record("nativeFirebaseReadValue", value, func, kind);
	}

	@Implementation
	protected static void nativeFirebaseReadFailed(int func, long kind) {
		record("nativeFirebaseReadFailed", func, kind);
	}

	@Implementation
	protected static void nativeFirebaseAuthError(int errCode) {
		record("nativeFirebaseAuthError", errCode);
	}

	@Implementation
	protected static void nativeFirebaseWrongPassword(String email, String password) {
		record("nativeFirebaseWrongPassword", email, password);
	}

	@Implementation
	protected static void nativeFirebaseReadTime(double currentTime) {
		record("nativeFirebaseReadTime", currentTime);
	}

	@Implementation
	protected static void nativeFirebaseEditorSignIn() {
		record("nativeFirebaseEditorSignIn");
	}

	@Implementation
	protected static void nativeFirebaseEditorFailed(String status) {
		record("nativeFirebaseEditorFailed", status);
	}

	@Implementation
	protected static void nativeFirebaseEditorReadString(String value, int node) {
		record("nativeFirebaseEditorReadString", value, node);
	}

	@Implementation
	protected static void nativeFirebaseUploadStorageSuccess(int func) {
		record("nativeFirebaseUploadStorageSuccess", func);
	}

	@Implementation
	protected static void nativeFirebaseUploadStorageFailed(int func, boolean bSaved) {
		record("nativeFirebaseUploadStorageFailed", func, bSaved);
	}

	@Implementation
	protected static void nativeFirebaseDnloadStorageSuccess(String path, String value, int func) {
		record("nativeFirebaseDnloadStorageSuccess", path, value, func);
	}

	@Implementation
	protected static void nativeFirebaseDnloadStorageFailed(int func, boolean bNotFound) {
		record("nativeFirebaseDnloadStorageFailed", func, bNotFound);
	}
}
