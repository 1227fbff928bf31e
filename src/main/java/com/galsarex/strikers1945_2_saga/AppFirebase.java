/*
 * Runs the game's Firebase work on an Android Handler: sign-in, realtime database reads and
 * writes, analytics events and Storage save files. The game posts messages whose what code selects
 * an operation and whose obj and arg fields carry its arguments. handleMessage unpacks them, and
 * each result returns through one of the native static callbacks, usually with the caller's func
 * code echoed back. Shared state is the cached mAuthUser, kept current by the auth listener that
 * start() registers, and mConnected, which only connectCheck updates. Most database operations
 * start a helper thread that waits up to five seconds and then, if mConnected is false, drops
 * pending writes or abandons the read.
 */
package com.galsarex.strikers1945_2_saga;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Firebase code

public class AppFirebase extends Handler
{
	//---------------------//---------------------//-----------z----------//---------------------//
	// JNI
	
    public native static void nativeFirebaseAfterSignIn();
    /**
     * Each result of this class ends in one of these native callbacks. The int func values come
     * from the request message and are passed back unchanged, so the native side can match a reply
     * to its request.
     */
    public native static void nativeFirebaseAfterSignOut();
    public native static void nativeFirebaseCreateUser();
    public native static void nativeFirebaseWriteSuccess(int func);
    public native static void nativeFirebaseWriteFailed(int func, int errCode);
    /**
     * value is JSON text when the node has children, the plain text of a string or integer leaf
     * otherwise, and empty text when the node does not exist; kind is the caller's extra
     * parameter, or 0 for queries that do not echo one.
     */
    public native static void nativeFirebaseReadValue(String value, int func, long kind);
    public native static void nativeFirebaseReadFailed(int func, long kind);
    public native static void nativeFirebaseAuthError(int errCode);
    public native static void nativeFirebaseWrongPassword(String email, String password);
    /**
     * currentTime is local epoch milliseconds plus the server offset, passed as a double.
     */
    public native static void nativeFirebaseReadTime(double currentTime);
    public native static void nativeFirebaseEditorSignIn();
    public native static void nativeFirebaseEditorFailed(String status);
    public native static void nativeFirebaseEditorReadString(String value, int node);
    public native static void nativeFirebaseUploadStorageSuccess(int func);
    /**
     * bSaved is true only when a non-forced upload was refused because the stored object's content
     * disposition is already "saved"; upload errors pass false.
     */
    public native static void nativeFirebaseUploadStorageFailed(int func, boolean bSaved);
    public native static void nativeFirebaseDnloadStorageSuccess(String path, String value, int func);
    /**
     * bNotFound is true only for a Storage object-not-found error; a wrong content disposition
     * passes false.
     */
    public native static void nativeFirebaseDnloadStorageFailed(int func, boolean bNotFound);
	
// ------------------------------------------------------------------------//----------------------------------------------------------------------------------

	private final int                          VAL_MAIL_TYPE_INTERNAL   = 1;
	/**
	 * Mail kinds sent as the kind argument of nativeFirebaseReadValue; dbReadMail passes FIREBASE
	 * for per-user mail and WHOLE for the shared mailbox.
	 */
	private final int                          VAL_MAIL_TYPE_FIREBASE   = 2;
	private final int                          VAL_MAIL_TYPE_FACEBOOK   = 3;
	private final int                          VAL_MAIL_TYPE_WHOLE      = 4;
	
	/**
	 * READMAIL is the func code dbReadMail reports with; RSYNC_MAIL makes dbReadValue delete the
	 * node once it has children, so that data is delivered once.
	 */
	private final int                          VAL_FUNC_READMAIL        = 1;
	private final int                          VAL_FUNC_RSYNC_MAIL      = 107;

	private FirebaseAnalytics                  mFirebaseAnalytics;
	private FirebaseAuth.AuthStateListener     mAuthListener;
	private FirebaseAuth                       mAuth;
	/**
	 * Null whenever no user is signed in. It is set in the constructor and then only by the auth
	 * listener, so it goes stale unless start() has run.
	 */
	private FirebaseUser                       mAuthUser;
	/**
	 * Root of the realtime database; every child path from a message is resolved against it.
	 */
	private DatabaseReference                  mReference;
	/**
	 * Activity used as the analytics context, as the host for auth task listeners and to launch
	 * the Facebook login.
	 */
	private Strikers1945ii					   act;

// ------------------------------------------------------------------------//----------------------------------------------------------------------------------
	public AppFirebase(Strikers1945ii _act) {  
		// Builds the listener but does not register it; mAuthUser tracks later sign-in changes
		// only after start().
		act = _act;

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);

		// Obtain the FirebaseAuth instance.
		mAuth = FirebaseAuth.getInstance();
		// Copies the current user into mAuthUser on every auth change, which is what isSignedIn
		// and the user getters read.
		mAuthListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
				mAuthUser = firebaseAuth.getCurrentUser();
				if (mAuthUser != null) {
					Log.d("s1945ii_gg", "onAuthStateChanged:signed_in:" + mAuthUser.getUid());
				} else {
					Log.d("s1945ii_gg", "onAuthStateChanged:signed_out");
				}
			}
		};
		// Initialize the user
		mAuthUser = mAuth.getCurrentUser();
		// get reference to the root node
		mReference = FirebaseDatabase.getInstance().getReference();
	}

	/**
	 * Pairs with stop(); both use the same listener object so removal finds the one that was
	 * added.
	 */
	public void start() {
		mAuth.addAuthStateListener(mAuthListener);
	}

	public void stop() {
		if (mAuthListener != null) 	{
			mAuth.removeAuthStateListener(mAuthListener);
		}
	}

	public void destroy() {
	}
	
	// ------------------------------------------------------------------------//----------------------------------------------------------------------------------
	@Override
	public void handleMessage(Message msg) {
		// The message code picks the operation. obj is either a single String or a List read by
		// position, and arg1 is usually the func code echoed in the native callback. The casts are
		// unchecked, so obj must have the shape its case expects. Unknown codes fall to default
		// and are ignored.
		switch(msg.what) {
		case 501:
		{
			// Element 0 is the email and element 1 the password. A nonzero arg1 tries sign-in
			// first; zero creates the account first.
			List<String> userInfo = (List<String>)msg.obj;
			doFirebaseSignInAnonymous(userInfo.get(0),userInfo.get(1),msg.arg1);
		}
			break;
		
		case 502:
			doFirebaseSignInFacebook();
			break;
			
		case 503:
			doFirebaseSignOut();
			break;
			
		case 511:
		{
			List<String> userInfo = (List<String>)msg.obj;
			doFirebaseSetValue(userInfo.get(0),userInfo.get(1),msg.arg1);
		}              
			break;
			
		case 512:
		{
			List<String> userInfo = (List<String>)msg.obj;
			doFirebaseUpdateValue(userInfo.get(0),userInfo.get(1),msg.arg1);
		}              
			break;
			
		case 513:
			doFirebaseRemoveValue((String)msg.obj);
			break;
			
		case 514:
			doFirebaseRunCount((String)msg.obj,msg.arg1);
			break;

		case 515:
		{
			List<Object> userInfo = (List<Object>)msg.obj;
			// Element 1 must be a Long; it is passed back unchanged as the kind of the read
			// result.
			dbReadValue((String)userInfo.get(0),msg.arg1,(Long)userInfo.get(1));
		}              
			break;

		case 516:
			// arg2 is passed back as the kind of the result, widened to long.
			dbReadScore((String)msg.obj,msg.arg1,msg.arg2);
			break;
		case 517:
			dbReadEndlessTop((String)msg.obj,msg.arg1);
			break;
		case 518:
			// arg2 is the upper bound on sc for the query, not an echoed value.
			dbReadEndlessMy((String)msg.obj,msg.arg1,msg.arg2);
			break;
		case 519:
		{
			List<Object> userInfo = (List<Object>)msg.obj;
			// Elements 1 and 2 must be Integers holding the first and last key of the range.
			dbReadEndlessPart((String)userInfo.get(0),msg.arg1,(Integer)userInfo.get(1),(Integer)userInfo.get(2));
		}              
		break;
		case 521:
			dbReadMail();
			break;

		case 550:
			dbReadTime();
			break;
		case 551:
		{
			List<String> userInfo = (List<String>)msg.obj;
			dbAnalyticsEvent_Int(userInfo.get(0), userInfo.get(1), msg.arg1);
		}              
		break;         
		case 552:
		{
			List<String> userInfo = (List<String>)msg.obj;
			dbAnalyticsEvent_String(userInfo.get(0), userInfo.get(1), userInfo.get(2));
		}              
		break;
		case 553:
			dbAnalyticsCurrentScreen((String)msg.obj);
			break;

		case 561:
			dbAnalyticsEvent((String)msg.obj,msg.arg1);
			break;
		case 562:
		{
			List<String> userInfo = (List<String>)msg.obj;
			dbAnalyticsUserProperty(userInfo.get(0), userInfo.get(1));
		}              
		break;

		case 591:
		{
			List<String> userInfo = (List<String>)msg.obj;
			doFirebaseEditorSignInEmail(userInfo.get(0),userInfo.get(1));
		}              
		break;
		case 592:
		{
			List<String> userInfo = (List<String>)msg.obj;
			doFirebaseEditorSetString(userInfo.get(0),userInfo.get(1));
		}              
		break;
		case 593:
			doFirebaseEditorReadString((String)msg.obj,msg.arg1);
			break;

		case 601:
		{
			List<String> userInfo = (List<String>)msg.obj;
			// 601 and 602 share one upload path; 601 forces the upload past the "saved" check and
			// 602 respects it.
			doFirebaseUploadSaveData(userInfo.get(0),userInfo.get(1),msg.arg1,true);
		}              
		break;
		case 602:
		{
			List<String> userInfo = (List<String>)msg.obj;
			doFirebaseUploadSaveData(userInfo.get(0),userInfo.get(1),msg.arg1,false);
		}              
		break;
		case 603:
			Log.d("FirebaseStorage","DN msg.obj"+msg.obj);
			Log.d("FirebaseStorage","DN msg.arg1"+msg.arg1);
			doFirebaseDownloadSaveData((String)msg.obj,msg.arg1);	
			break;		
		case 604:
		{
			List<String> userInfo = (List<String>)msg.obj;
			doFirebaseMetadataStorage(userInfo.get(0),userInfo.get(1));
		}              
		break;
		
		default:
			break;
		}  
	}

//---------------------//---------------------//-----------z----------//---------------------//---------------------//---------------------//-----------z----------//---------------------//

	public boolean isSignedIn( ) {
		// Reads the cached user rather than asking FirebaseAuth, so it reflects the last
		// auth-listener update or the constructor.
		return mAuthUser != null;
	}

	/**
	 * Inner holder for one int. It is not static, so an instance needs an enclosing AppFirebase,
	 * and its value is fixed through the public constructor.
	 */
	public class Count     {
		private int cnt = 0;

		private Count() {
		}

		public Count(int _cnt) {
			cnt = _cnt;
		}

		public int getCnt() {
			return cnt;
		}
	}
	
	/**
	 * Uses email and password sign-in. With createAuth nonzero it signs in, and if the account
	 * does not exist it calls itself with 0 to create it. With 0 it creates the account, and if
	 * the email is already registered it reports nativeFirebaseCreateUser and calls itself with 1
	 * to sign in. For example, a new player goes 1, then not found, then 0, then created:
	 * nativeFirebaseCreateUser followed by nativeFirebaseAfterSignIn.
	 */
	private void doFirebaseSignInAnonymous( final String email, final String password, final int createAuth) {
		Log.d("FirebaseStorage","email"+email);
		Log.d("FirebaseStorage","createAuth"+createAuth);
		if(createAuth != 0) {
			Log.d("FirebaseStorage","createAuth");
			mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(Task<AuthResult> task) {
					Log.d("s1945ii_gg","signInWithEmail:onComplete:"+task.isSuccessful());
					if (!task.isSuccessful()) {
						Log.d("FirebaseStorage","fail");
						// A disabled account is excluded here so it falls through to the general
						// auth error instead of starting account creation.
						if(task.getException() instanceof FirebaseAuthInvalidUserException && !"ERROR_USER_DISABLED".equals(((FirebaseAuthInvalidUserException)task.getException()).getErrorCode())) {
							// the error code indicates that the user is not registered yet.
							Log.d("FirebaseStorage","fail - 1");
							doFirebaseSignInAnonymous(email, password, 0);
						}
						else if(task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
							// the error code indicates that the password is not correct.
							Log.d("FirebaseStorage","fail - 2");
							// The credentials are passed back so the native side can decide how to
							// retry or prompt.
							nativeFirebaseWrongPassword(email,password);
						}
						else {
							Log.d("FirebaseStorage","fail - 3" + task.getException());
							Log.w("s1945ii_gg", "signInWithEmail:failed", task.getException());
							nativeFirebaseAuthError(0);
						}
					}
					else {
						Log.d("FirebaseStorage","nativeFirebaseAfterSignIn");
						nativeFirebaseAfterSignIn();
					}
				}
			});
		} else { 
			Log.d("FirebaseStorage","createAuth - else");
			mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(Task<AuthResult> task) {
					Log.d("s1945ii_gg","createUserWithEmail:onComplete:"+task.isSuccessful());
					if (!task.isSuccessful()) {
						Log.d("FirebaseStorage","fail");
						if(task.getException() instanceof FirebaseAuthUserCollisionException) {
							// the error code indicates that an account already exists with a given email.
							Log.d("FirebaseStorage","fail - 1");
							// The native create callback fires even though the account already
							// existed, before the sign-in retry.
							nativeFirebaseCreateUser();
							doFirebaseSignInAnonymous(email, password, 1);
						}
						else if(task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
							// the error code indicates that the password is not correct.
							Log.d("FirebaseStorage","fail - 2");
							nativeFirebaseWrongPassword(email,password);
						}
						else {
							Log.d("FirebaseStorage","fail - 3" + task.getException());
							nativeFirebaseAuthError(0);
						}
					}
					else {
						Log.d("FirebaseStorage","nativeFirebaseAfterSignIn : else");
						// On a fresh account the create callback comes before the sign-in
						// callback.
						nativeFirebaseCreateUser();
						nativeFirebaseAfterSignIn();
					}
				}
			});
		}
	}

	/**
	 * Registers a fresh callback with the shared LoginManager, then starts a login that asks for
	 * the public profile and email. Success goes on to the Firebase credential sign-in; cancel and
	 * error both report auth error 0.
	 */
	private void doFirebaseSignInFacebook() {
		CallbackManager callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The Facebook access token is exchanged for a Firebase credential, so the
				// signed-in Firebase user is the Facebook-linked account.
				doFirebaseSignInFacebookWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()));
			}
			@Override
			public void onCancel() {
				nativeFirebaseAuthError(0);
			}
			@Override
			public void onError(FacebookException error) {
				Log.d("s1945ii_gg","facebookLogin:onError", error);
				nativeFirebaseAuthError(0);
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", "email"));
	}
		
	private void doFirebaseSignInFacebookWithCredential(AuthCredential credential) {
		// Any failure, whatever its cause, becomes auth error 0; success reports the same callback
		// as email sign-in.
		mAuth.signInWithCredential(credential).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				Log.d("s1945ii_gg","signInWithCredential:onComplete:"+task.isSuccessful());
				if (!task.isSuccessful()) {
					Log.d("s1945ii_gg","signInWithCredential", task.getException());
					nativeFirebaseAuthError(0);
				}
				else {
					nativeFirebaseAfterSignIn();
				}
			}
		});
	}
	
	private void doFirebaseSignOut() {
		// signOut returns at once, so the native callback runs right away; mAuthUser is cleared
		// later by the auth listener, and only if it is registered.
		mAuth.signOut();
		nativeFirebaseAfterSignOut();
	}
	
	/**
	 * Returns empty text when no user is cached, because the null dereference is caught.
	 */
	public String getUserId() {
		String retVal = "";
		try {
			retVal = mAuthUser.getUid();
		} catch (Exception e) {
		}
		return retVal;
	}
	
	/**
	 * Returns the uid, the same value as getUserId, and empty text when signed out.
	 */
	public String getUserName() {
		String retVal = "";
		if (mAuthUser != null) {
			retVal = mAuthUser.getUid();
		} 
		return retVal;
	}

	/**
	 * getEmail can return null for an account with no email, so callers may receive null rather
	 * than empty text.
	 */
	public String getUserEmail() {
		String retVal = "";
		try {
			if (mAuthUser != null) {
				retVal = mAuthUser.getEmail();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}

//---------------------//---------------------//-----------z----------//---------------------//---------------------//---------------------//-----------z----------//---------------------//---------------------//---------------------//-----------z----------//---------------------//---------------------//---------------------//-----------z----------//---------------------//---------------------//---------------------//-----------z----------//---------------------//
	private boolean mConnected = false;

	/**
	 * Attaches a lasting listener to the connection state, so every connect or disconnect updates
	 * mConnected. Until this runs and its first value arrives, mConnected stays false and every
	 * offline check below treats the client as offline. Each call adds one more listener.
	 */
	public void connectCheck() {
		DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
		connectedRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				// The connection node always holds a boolean, so the unboxing has a value to read.
				mConnected = snapshot.getValue(Boolean.class);
				Log.d("s1945ii_gg","mConnected = "+mConnected);
			}
			@Override
			public void onCancelled(DatabaseError error) {
				Log.d("s1945ii_gg","Listener was cancelled (mConnected)");
			}
		});
	}

	public boolean getConnected() {
		return mConnected;
	}
	
	/**
	 * Parses JSON object text into a Map. Text that is not a JSON object, or malformed text, is
	 * caught as an IOException and yields null, which makes the write methods skip the write with
	 * no native callback.
	 */
	private Map mapFromJson(String JsonStr) {
		ObjectMapper mapper = new ObjectMapper();
		Map map = null;
		try {
			map = mapper.readValue(JsonStr,Map.class);
			System.out.println("Map is " + map);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Serialises with Jackson; a serialisation failure yields empty text, and a null map is
	 * written as the JSON literal null.
	 */
	private String jsonFromMap(Map <String, Object> map) {
		ObjectMapper mapper = new ObjectMapper();
		String JsonStr = "";

		try {
			JsonStr = mapper.writeValueAsString(map);
			System.out.println("Json is " + JsonStr);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return JsonStr;
	}
	
	/**
	 * Replaces the whole node at child with the parsed map and reports the outcome with func.
	 * Invalid JSON does nothing and reports nothing.
	 */
	private void doFirebaseSetValue(String child, String value, final int func) {
		Map map = mapFromJson(value);
		if(map != null) {
			final Object lock = new Object();
			mReference.child(child).setValue(map, new DatabaseReference.CompletionListener() {
				@Override
				public void onComplete(DatabaseError error, DatabaseReference ref) {
					// notify must run while holding lock, or it throws; it wakes the helper thread
					// if that thread is already waiting.
					synchronized (lock) {
						lock.notify();
						if (error == null) {
							nativeFirebaseWriteSuccess(func);
						} else {
							nativeFirebaseWriteFailed(func, error.getCode());
						}
					}
				}
			});

			// Drop pending writes if still offline after the timeout
			new Thread(new Runnable() {
				public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
				}
				// The check runs however the wait ended. purgeOutstandingWrites cancels every
				// queued write of the database, not only this one, and their completion listeners
				// then fire with an error, which reaches nativeFirebaseWriteFailed.
				if (!mConnected) {
					Log.d("s1945ii_gg", "SetValue : mConnected = " + mConnected);
					FirebaseDatabase.getInstance().purgeOutstandingWrites();
					}
				}
				}
			}).start();
		} 
	}

	/**
	 * Merges instead of replacing: only the keys in the map change. For example, {"a":1} applied
	 * to a node holding a and b sets a to 1 and leaves b.
	 */
	private void doFirebaseUpdateValue(String child, String value, final int func) {
		Map map = mapFromJson(value);
		if(map != null) {
			final Object lock = new Object();
			mReference.child(child).updateChildren(map, new DatabaseReference.CompletionListener() {
				@Override
				public void onComplete(DatabaseError error, DatabaseReference ref) {
					synchronized (lock) {
						lock.notify();
						if (error == null) {
							nativeFirebaseWriteSuccess(func);
						} else {
							nativeFirebaseWriteFailed(func, error.getCode());
						}
					}
				}
			});

			// Same five-second offline check as doFirebaseSetValue, including the purge of all
			// pending writes.
			new Thread(new Runnable() {
				public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
					}
					if (!mConnected) {
						Log.d("s1945ii_gg", "UpdateValue : mConnected = " + mConnected);
						FirebaseDatabase.getInstance().purgeOutstandingWrites();
						}
					}
				}
			}).start();
		} 
	}
	
	private void doFirebaseRemoveValue(String child) {
		// Issued with no completion listener, so the native side is never told whether the removal
		// succeeded.
		mReference.child(child).removeValue();
	}

	/**
	 * Runs a transaction that adds 1 to the child "cnt", then sends the committed node as JSON.
	 * For example, a node with cnt 41 commits cnt 42 and the native side gets the whole node with
	 * cnt 42. The node must hold an integer cnt once it exists.
	 */
	private void doFirebaseRunCount(String process_child, final int func) {
		mReference.child(process_child).runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData mutableData) {
				// A null node is committed unchanged. The SDK may first run the transaction on a
				// local null before the server value is known, then reruns it with the real data.
				if(mutableData.getValue() == null){
					return Transaction.success(mutableData);
				}
				Log.d("s1945ii_gg","MutableData mutableData.getValue() = "+mutableData.getValue());
				// Set value and report transaction success
				int cnt = mutableData.child("cnt").getValue(int.class);
				++cnt;
				mutableData.child("cnt").setValue(cnt);
				return Transaction.success(mutableData);
			}

			@Override
			public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
				// Transaction completed
				if(error != null) {
					Log.d("s1945ii_gg", "postTransaction:onComplete:" + error);
					// The failure is reported with kind 0; this operation carries no extra
					// parameter.
					nativeFirebaseReadFailed(func, 0);
				}
				else {
					// A transaction that ends without an error and without a commit sends no
					// callback at all.
					if(committed) {
						// If the node was absent, the committed value is null and the native side
						// receives the JSON text null.
						Map map = (Map) currentData.getValue();
						nativeFirebaseReadValue(jsonFromMap(map), func, 0);
					}
				}
			}
		});
	}

	public String dbGenerateKey(String child) {
		// push() makes a client-side unique, time-ordered key without writing anything; the caller
		// writes under it later.
		return mReference.child(child).push().getKey();
	}

	/**
	 * Reads the node once. A node with children is sent as JSON, a string or integer leaf as its
	 * text, and a missing node as empty text, each with param echoed as kind. A helper thread
	 * gives up after five seconds when offline.
	 */
	private void dbReadValue(String child, final int func, final long param) {
		final DatabaseReference DBRef = mReference.child(child);
		final Object lock = new Object();
		final ValueEventListener eventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				synchronized (lock) {
					lock.notify();
					String value = "";
					if(dataSnapshot.hasChildren()) {
						if(func == VAL_FUNC_RSYNC_MAIL) {
							// The removal is issued before the data is handed over; the snapshot
							// already holds the values, so the JSON is unaffected.
							DBRef.removeValue();
						}
						value = jsonFromMap((Map < String, Object >) dataSnapshot.getValue());
						nativeFirebaseReadValue(value, func, param);
					}
					else {
						if (dataSnapshot.getValue() != null) {
							// Strings are sent as they are. Other leaves are read as an int and
							// sent as decimal text, for example 7 as "7".
							if (dataSnapshot.getValue() instanceof String) { // String save
								value = dataSnapshot.getValue(String.class);
							} else if (dataSnapshot.getValue(int.class) != null) { // Int save
								value = dataSnapshot.getValue(int.class).toString();
							}
						}
					nativeFirebaseReadValue(value, func, param);
					}
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
				synchronized (lock) {
					lock.notify();
					Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
					nativeFirebaseReadFailed(func, param);
				}
			}
		};
		DBRef.addListenerForSingleValueEvent(eventListener);
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
					}
					// Offline after the wait, the listener is detached and a failure is reported.
					// Because the check runs however the wait ended, a failure can follow a value
					// already delivered when mConnected is false.
					if (!mConnected) {
						Log.d("s1945ii_gg", "dbReadValue : mConnected = " + mConnected);
						DBRef.removeEventListener(eventListener);
						nativeFirebaseReadFailed(func, param);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Orders children by their sc field and keeps the last 20, that is the 20 highest scores. With
	 * sc values 1 to 30 it returns the entries with 11 to 30. The result is sent keyed by child
	 * key, so rank must come from the sc values.
	 */
	private void dbReadScore(String child, final int func, final int param) {
		Query query = mReference.child(child).orderByChild("sc").limitToLast(20);
		final Object lock = new Object();
		final ValueEventListener eventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				synchronized (lock) {
					lock.notify();
					String value = "";
					if(dataSnapshot.hasChildren()) {
						value = jsonFromMap((Map < String, Object >) dataSnapshot.getValue());
						nativeFirebaseReadValue(value,func,param);
					}
					else {
						if(dataSnapshot.getValue() != null) {
							if (dataSnapshot.getValue() instanceof String) { // String save
								value = dataSnapshot.getValue(String.class);
							} else if (dataSnapshot.getValue(int.class) != null) { // Int save
								value = dataSnapshot.getValue(int.class).toString();
							}
						}
						nativeFirebaseReadValue(value,func,param);
					}
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
				synchronized (lock) {
					lock.notify();
					Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
					nativeFirebaseReadFailed(func,param);
				}
			}
		};
		query.addListenerForSingleValueEvent(eventListener);
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
					}
					if (!mConnected) {
						Log.d("s1945ii_gg", "dbReadScore : mConnected = " + mConnected);
						// Detaching the query listener stops a late answer from reaching native
						// code after the failure is reported.
						query.removeEventListener(eventListener);
						nativeFirebaseReadFailed(func, param);
					}
				}
			}
		}).start();
	}

	/**
	 * limitToFirst(50) on sc keeps the 50 lowest sc values, so with sc 1 to 80 it returns 1 to 50.
	 * Children with no sc sort before all others and are kept first. Results always use kind 0.
	 */
	private void dbReadEndlessTop(String child, final int func) {
		Query query = mReference.child(child).orderByChild("sc").limitToFirst(50);
		final Object lock = new Object();
		final ValueEventListener eventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				synchronized (lock) {
					lock.notify();
					String value = "";
					if(dataSnapshot.hasChildren()) {
						value = jsonFromMap((Map < String, Object >) dataSnapshot.getValue());
						nativeFirebaseReadValue(value,func,0);
					}
					else {
						if(dataSnapshot.getValue() != null) {
							if (dataSnapshot.getValue() instanceof String) { // String save
								value = dataSnapshot.getValue(String.class);
							} else if (dataSnapshot.getValue(int.class) != null) { // Int save
								value = dataSnapshot.getValue(int.class).toString();
							}
						}
						nativeFirebaseReadValue(value,func,0);
					}
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
				synchronized (lock) {
					lock.notify();
					Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
					nativeFirebaseReadFailed(func,0);
				}
			}
		};
		query.addListenerForSingleValueEvent(eventListener);
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
					}
					if (!mConnected) {
						Log.d("s1945ii_gg", "dbReadEndlessTop : mConnected = " + mConnected);
						query.removeEventListener(eventListener);
						nativeFirebaseReadFailed(func, 0);
					}
				}
			}
		}).start();
	}

	/**
	 * Ranks near a given score: param is the highest sc wanted. Results and failures use kind 0,
	 * so param is not echoed.
	 */
	private void dbReadEndlessMy(String child, final int func, final int param) {
		// endAt(param) keeps children with sc up to param, ties included. limitToLast(10) then keeps
		// the top 10 of those. For example, param 5000 gives the ten highest entries not above 5000.
		Query query = mReference.child(child).orderByChild("sc").endAt(param).limitToLast(10);
		final Object lock = new Object();
		final ValueEventListener eventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				synchronized (lock) {
					lock.notify();
					String value = "";
					if(dataSnapshot.hasChildren()) {
						value = jsonFromMap((Map < String, Object >) dataSnapshot.getValue());
						nativeFirebaseReadValue(value,func,0);
					}
					else {
						if(dataSnapshot.getValue() != null) {
							if (dataSnapshot.getValue() instanceof String) { // String save
								value = dataSnapshot.getValue(String.class);
							} else if (dataSnapshot.getValue(int.class) != null) { // Int save
								value = dataSnapshot.getValue(int.class).toString();
							}
						}
						nativeFirebaseReadValue(value,func,0);
					}
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
				synchronized (lock) {
					lock.notify();
					Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
					nativeFirebaseReadFailed(func,0);
				}
			}
		};
		query.addListenerForSingleValueEvent(eventListener);
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
					}
					if (!mConnected) {
						Log.d("s1945ii_gg", "dbReadEndlessMy : mConnected = " + mConnected);
						query.removeEventListener(eventListener);
						nativeFirebaseReadFailed(func, 0);
					}
				}
			}
		}).start();
	}

	private void dbReadEndlessPart(String child, final int func, final int from, final int to) {
		// orderByKey sorts keys that parse as 32-bit integers numerically, so from 1 and to 10
		// select keys "1" through "10" rather than a string range. With mostly sequential integer
		// keys getValue returns a List, so the map is built from the children instead.
		Query query = mReference.child(child).orderByKey().startAt(Integer.toString(from)).endAt(Integer.toString(to));
		final Object lock = new Object();
		final ValueEventListener eventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				synchronized (lock) {
					lock.notify();
					String value = "";
					if(dataSnapshot.hasChildren()) {
						// LinkedHashMap keeps the order getChildren returns, which is key order
						// here, so the JSON lists parts in key order.
						Map<String, Object> map = new LinkedHashMap<String, Object>();
						for (DataSnapshot part : dataSnapshot.getChildren()) {
							map.put(part.getKey(), part.getValue());
						}
						value = jsonFromMap(map);
						nativeFirebaseReadValue(value, func, 0);
					}
					else {
						if(dataSnapshot.getValue() != null) {
							if (dataSnapshot.getValue() instanceof String) { // String save
								value = dataSnapshot.getValue(String.class);
							} else if (dataSnapshot.getValue(int.class) != null) { // Int save
								value = dataSnapshot.getValue(int.class).toString();
							}
						}
						nativeFirebaseReadValue(value, func, 0);
					}
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
				synchronized (lock) {
					lock.notify();
					Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
					nativeFirebaseReadFailed(func, 0);
				}
			}
		};
		query.addListenerForSingleValueEvent(eventListener);
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
					}
					if (!mConnected) {
						Log.d("s1945ii_gg", "dbReadEndlessPart : mConnected = " + mConnected);
						query.removeEventListener(eventListener);
						nativeFirebaseReadFailed(func, 0);
					}
				}
			}
		}).start();
	}

	/**
	 * Starts two independent single reads, each with its own lock and five-second offline check.
	 * The first is the signed-in user's mail under mails/firebase/<uid>, deleted after it is read.
	 * The second is the shared mails/whole node, which is kept. Empty nodes, cancellations and
	 * offline timeouts send nothing to native code. A user must be cached, since the uid is read
	 * at once.
	 */
	private void dbReadMail() {
		final DatabaseReference mailFirebaseRef = mReference.child("mails/firebase").child(mAuthUser.getUid());
		final Object lock = new Object();
		final ValueEventListener mailFirebaseListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				synchronized (lock) {
					lock.notify();
					if (snapshot.hasChildren()) {
						// Deleting before the handoff delivers personal mail once; the broadcast
						// node below is not deleted, so it is read again on every call.
						mailFirebaseRef.removeValue();
						String value = jsonFromMap((Map < String, Object >) snapshot.getValue());
						nativeFirebaseReadValue(value, VAL_FUNC_READMAIL, VAL_MAIL_TYPE_FIREBASE);
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
			}
		};
		mailFirebaseRef.addListenerForSingleValueEvent(mailFirebaseListener);
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						lock.wait(5000);
					} catch (Exception e) {
					}
					if (!mConnected) {
						Log.d("s1945ii_gg", "ReadMail(firebase) : mConnected = " + mConnected);
						// Offline gives no failure callback here; the listener is only detached.
						mailFirebaseRef.removeEventListener(mailFirebaseListener);
					}
				}
			}
		}).start();

		final DatabaseReference mailWholeRef = mReference.child("mails/whole");
		final Object mailWholeLock = new Object();
		final ValueEventListener mailWholeListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				synchronized (mailWholeLock) {
					mailWholeLock.notify();
					if (snapshot.hasChildren()) {
						String value = jsonFromMap((Map < String, Object >) snapshot.getValue());
						nativeFirebaseReadValue(value, VAL_FUNC_READMAIL, VAL_MAIL_TYPE_WHOLE);
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
			}
		};
		mailWholeRef.addListenerForSingleValueEvent(mailWholeListener);
		new Thread(new Runnable() {
			public void run() {
				synchronized (mailWholeLock) {
					try {
						mailWholeLock.wait(5000);
					} catch (Exception e) {
					}
					if (!mConnected) {
						Log.d("s1945ii_gg", "ReadMail(whole) : mConnected = " + mConnected);
						mailWholeRef.removeEventListener(mailWholeListener);
					}
				}
			}
		}).start();
	}

	private ValueEventListener mTimeListener;

	private void dbReadTime() {
		// addValueEventListener stays attached, so every later offset change calls
		// nativeFirebaseReadTime again. Each call of dbReadTime replaces the listener of the call
		// before, so one change gives one callback. The offset is in milliseconds: a local time of
		// 1,000,000 plus an offset of -250 gives 999,750.
		DatabaseReference timeRef = mReference.child(".info/serverTimeOffset");
		if (mTimeListener != null) {
			timeRef.removeEventListener(mTimeListener);
		}
		mTimeListener = timeRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				// The offset node holds a number, read as a Double and unboxed.
				double offset = snapshot.getValue(Double.class);
				double estimated_servertime = System.currentTimeMillis() + offset;
				nativeFirebaseReadTime(estimated_servertime);
			}
			@Override
			public void onCancelled(DatabaseError error) {
				Log.d("s1945ii_gg", "Listener was cancelled");
			}
		});
	}
	
	/**
	 * Logs one event with a single string parameter under a caller-chosen name.
	 */
	private void dbAnalyticsEvent_String(String eventName, String paramName, String paramStr) {
	    Bundle bundle = new Bundle();
	    bundle.putString(paramName,paramStr);
	    mFirebaseAnalytics.logEvent(eventName, bundle);
	}

	/**
	 * Logs one event with a single int parameter under a caller-chosen name.
	 */
	private void dbAnalyticsEvent_Int(String eventName, String paramName, int paramInt) {
	    Bundle bundle = new Bundle();
	    bundle.putInt(paramName,paramInt);
	    mFirebaseAnalytics.logEvent(eventName, bundle);
	}
	
	private void dbAnalyticsCurrentScreen(String screenParam) {
	    // Passing null keeps the SDK's default screen class and sets only the screen name.
	    mFirebaseAnalytics.setCurrentScreen(act, screenParam, null);
	}
	
	private void dbAnalyticsEvent(String eventName,int param) {
	    Bundle bundle = new Bundle();
	    // The parameter name is always "stage", whatever the event.
	    bundle.putInt("stage",param);
	    mFirebaseAnalytics.logEvent(eventName, bundle);
	}

	private void dbAnalyticsUserProperty(String _key, String _value) {
		// Sets one user property for analytics segmentation.
		mFirebaseAnalytics.setUserProperty(_key, _value);
	}
	
	// Editor에서 선택한 field 값만을 사용할 경우 추가할 함수들
	private void doFirebaseEditorSignInEmail(String email, String password) {
		// Signs in to an existing account only: unlike the game sign-in there is no account
		// creation and no split by error type, and every failure sends a fixed message to
		// nativeFirebaseEditorFailed.
		mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				Log.d("s1945ii_gg","editorSignInWithEmail:onComplete:"+task.isSuccessful());
				if (!task.isSuccessful()) {
					Log.w("s1945ii_gg", "editorSignInWithEmail:failed", task.getException());
					nativeFirebaseEditorFailed("로그인에 실패하였습니다.");
				}
				else {
					nativeFirebaseEditorSignIn();	
				}
			}
		});
	}
	
	private void doFirebaseEditorSetString(String child, String value) {
		// Stores the text as a plain string leaf, replacing whatever the node held, with no
		// completion callback.
		mReference.child(child).setValue(value);
	}	
	
	private void doFirebaseEditorReadString(String child, final int node) {
		// With no ordering given, limitToLast(1) keeps the last child by key. It is sent as a
		// one-entry JSON map; an empty or leaf node sends nothing.
		mReference.child(child).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(dataSnapshot.hasChildren()) {
					String value = jsonFromMap((Map < String, Object >) dataSnapshot.getValue());
					nativeFirebaseEditorReadString(value, node);
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.d("s1945ii_gg", "databaseError:onCancelled", databaseError.toException());
				nativeFirebaseEditorFailed("로드에 실패하였습니다.");
			}
		});
	}
	
	/**
	 * Public and called directly, not through a message, unlike the other editor operations.
	 */
	public void doFirebaseEditorRemoveValue(String child) {
		mReference.child(child).removeValue();
	}
	
	// Data를 백업/로드 하는 함수
	private void doFirebaseUploadSaveData(final String child, final String value, final int func, final boolean bForce) {
		// Stores value as UTF-8 bytes at a Storage path. Forced uploads go straight to the core
		// upload. Otherwise the object's metadata is read first: content disposition "saved"
		// refuses the upload with bSaved true. Any other disposition, an error while checking it,
		// or a failed metadata request, such as a missing object, lets the upload go ahead.
		Log.d("FirebaseStorage","doFirebaseUploadSaveData 1");
		
		Log.d("FirebaseStorage"," : 2 child ="+child);
		Log.d("FirebaseStorage"," : 2 value ="+value);
		Log.d("FirebaseStorage"," : 2 func ="+func);
        Log.d("FirebaseStorage"," : 2 bForce ="+bForce);

		FirebaseStorage storage = FirebaseStorage.getInstance();
		// The limit is set on the shared FirebaseStorage instance, so it stays in force for later
		// uploads elsewhere as well.
		storage.setMaxUploadRetryTimeMillis(15*1000);
		StorageReference storageRef = storage.getReference();
		Log.d("FirebaseStorage"," : 2 storageRef ="+storageRef);

		final StorageReference valueRef = storageRef.child(child);
		Log.d("FirebaseStorage"," : 2 valueRef ="+valueRef);
		// The bytes are taken once here and reused by every upload path below.
		final byte[] data = value.getBytes(Charset.forName("UTF-8"));
		Log.d("FirebaseStorage"," : 2 data ="+data);

		// Metadata를 call해서 default "saved"가 아닌 경우, 업로드 진행, 맞다면 업로드 안함(최초에 "saved"로 설정된다)
		// Data 변경을 임의로 막기 위해 이와 같이 구성함 (강제로 업로드 할 경우 bForce true 설정으로 가능 ex)최초의 장비 등록시)
		if(bForce) {
			doFirebaseUploadSaveCore(valueRef,data,func);
		}
		else {
			valueRef.getMetadata()
					.addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
						@Override
						public void onSuccess(StorageMetadata storageMetadata) {
							// A missing content disposition makes the comparison throw, and the
							// catch treats that like any value other than "saved", so the upload
							// goes ahead.
							try {
								Log.d("FirebaseStorage", " : 2 storageMetadata ="+storageMetadata.getContentDisposition());
								// Successfully retrieved metadata
								if (storageMetadata.getContentDisposition().equals("saved")) {
									Log.d("FirebaseStorage", " === doFirebaseUploadSaveData Fail ===");
									nativeFirebaseUploadStorageFailed(func, true);
									// Metadata has already saved as UPLOADED.
								} else {
									// 업로드 진행
									doFirebaseUploadSaveCore(valueRef, data, func);
								}
							}
							catch (Exception e) {
								// 업로드 진행
								doFirebaseUploadSaveCore(valueRef,data,func);
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							// A failed metadata request, such as one for an object that does not
							// exist yet, is taken as permission to upload, so the first upload of
							// a file needs no force.
							Log.d("FirebaseStorage",e.getMessage());
							// 업로드 진행
							doFirebaseUploadSaveCore(valueRef,data,func);
						}
					});
		}
	}

	/**
	 * Uploads with content disposition "saved", replacing any existing object. Once this succeeds,
	 * later non-forced uploads to the same path are refused until the metadata is changed.
	 */
	private void doFirebaseUploadSaveCore(final StorageReference valueRef, byte[] data, final int func) {
		Log.d("FirebaseStorage","doFirebaseUploadSaveCore");
		StorageMetadata metadata		 = new StorageMetadata.Builder()
				.setContentDisposition("saved")
				.build();

		// putBytes sends the metadata with the data, so there is no moment when the new object
		// lacks the "saved" mark.
		UploadTask uploadTask = valueRef.putBytes(data,metadata);
		uploadTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				// Handle unsuccessful uploads
				Log.d("FirebaseStorage","doFirebaseUploadSaveCore Fail");
				Log.d("FirebaseStorage",exception.getMessage());
				nativeFirebaseUploadStorageFailed(func,false);
			}
		}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
				Log.d("FirebaseStorage","doFirebaseUploadSaveCore Success");
				nativeFirebaseUploadStorageSuccess(func);
			}
		});
	}
	
	/**
	 * Downloads at most 10 * 1024 = 10,240 bytes; a larger object fails the download. The bytes
	 * are sent to native code only if the object's content disposition is exactly "saved". Any
	 * other value reports failure with bNotFound false.
	 */
	private void doFirebaseDownloadSaveData(final String child, final int func) {
		Log.d("FirebaseStorage","doFirebaseDownloadSaveData");
		FirebaseStorage storage = FirebaseStorage.getInstance();
		// Both limits are set on the shared Storage instance and stay in force for later
		// operations.
		storage.setMaxDownloadRetryTimeMillis(15*1000);
		storage.setMaxOperationRetryTimeMillis(15*1000);

		StorageReference storageRef = storage.getReference();
		final StorageReference valueRef = storageRef.child(child);

		valueRef.getBytes(1024*10).addOnSuccessListener(new OnSuccessListener<byte[]>() {
			@Override
			public void onSuccess(byte[] bytes) {
				// A second request for metadata runs only after the bytes arrive, so a download
				// makes two Storage calls.
				valueRef.getMetadata()
					.addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
						@Override
						public void onSuccess(StorageMetadata storageMetadata) {
							// compareTo returns 0 only for equal text, so this is an exact match
							// on "saved".
							if(storageMetadata.getContentDisposition().compareTo("saved") == 0) {
								final String value = new String(bytes, Charset.forName("UTF-8"));
								nativeFirebaseDnloadStorageSuccess(child, value, func);
								Log.d("FirebaseStorage","=========== doFirebaseDownloadSaveData Success =============");
								Log.d("FirebaseStorage"," : 3 child ="+child);
								Log.d("FirebaseStorage"," : 3 value ="+value);
								Log.d("FirebaseStorage"," : 3 func ="+func);
							}
							else {
								Log.d("FirebaseStorage","doFirebaseDownloadSaveData Fail2");
								nativeFirebaseDnloadStorageFailed(func,false);
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception exception) {
									Log.d("FirebaseStorage","doFirebaseDownloadSaveData Fail1");
									Log.d("FirebaseStorage",exception.getMessage());
									// bNotFound is true only when the file does not exist.
									nativeFirebaseDnloadStorageFailed(func,((StorageException)exception).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND);
								}
							}
					);			
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				// Handle any errors
				Log.d("FirebaseStorage","Handle any errors");
				Log.d("FirebaseStorage",exception.getMessage());
				// Only the object-not-found code gives bNotFound true; network, permission or size
				// errors report false.
				nativeFirebaseDnloadStorageFailed(func,((StorageException)exception).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND);
			}
		});
	}

	/**
	 * Sets the object's content disposition to metaStr. This is how the upload guard is reset: any
	 * value other than "saved" lets the next non-forced upload proceed. For example, "open" lets a
	 * later message 602 overwrite the file. No native callback is sent either way.
	 */
	private void doFirebaseMetadataStorage(String child, String metaStr) {
		Log.d("FirebaseStorage","doFirebaseMetadataStorage");
		FirebaseStorage storage = FirebaseStorage.getInstance();
		storage.setMaxOperationRetryTimeMillis(15*1000);
		StorageReference storageRef = storage.getReference();
		final StorageReference valueRef = storageRef.child(child);
		
		StorageMetadata metadata = new StorageMetadata.Builder()
				.setContentDisposition(metaStr)
				.build();
		valueRef.updateMetadata(metadata)
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.d("FirebaseStorage","doFirebaseMetadataStorage"+e.getMessage());
						// If the metadata update fails, the object is deleted, so a later guarded
						// upload finds no file and proceeds; the result of the delete is not
						// observed.
						valueRef.delete();
					}
				});
	}
}
