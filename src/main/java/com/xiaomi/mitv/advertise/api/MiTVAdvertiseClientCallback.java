/*
 * Turns advertise ids pushed by a remote service into lists of AdvertiseMessage and hands them to
 * a listener on the handler's thread. For each id, onResult reads rows of a content provider
 * through buildAdvertiseResult, or through handleBootUpResult for id 10. It may then replace the
 * result with the list stored by setPendingMessages. postMessages queues the chosen list, and the
 * handler passes it to listener.onMessages. onCommandResult runs the same onResult path on a new
 * thread, and onMessages forwards a ready-made list straight to postMessages.
 */
package com.xiaomi.mitv.advertise.api;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class MiTVAdvertiseClientCallback extends IMiTVAdvertiseServiceCallback.Stub {

	/**
	 * May be null; onResult and onMessages check it before posting, so the handler only runs once
	 * a listener was given.
	 */
	private MiTVAdvertiseClient.OnAdvertiseListener listener;
	private static final Uri CONTENT_URI = Uri.parse(
	            "content://com.xiaomi.mitv.advertise.common.provider.MIUIADProvider/recommended");
	private Context context;
	/**
	 * Fallback list used by onResult; it stays null, meaning no fallback, until setPendingMessages
	 * is called.
	 */
	private List<MiTVAdvertiseClient.AdvertiseMessage> pendingMessages;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object, so construction must happen on a thread that has a Looper.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// msg.obj is the list given to postMessages, delivered here on the handler's
				// thread rather than the binder or worker thread.
				listener.onMessages((List<MiTVAdvertiseClient.AdvertiseMessage>) msg.obj);
				break;
			}
		}
	};
	
	public MiTVAdvertiseClientCallback(MiTVAdvertiseClient client, MiTVAdvertiseClient.OnAdvertiseListener l, Context c) {
		listener = l;
		context = c;
	}

	@Override
	public void onResult(int advertiseId) throws RemoteException {
		List<MiTVAdvertiseClient.AdvertiseMessage> msg = buildAdvertiseResult(advertiseId);
		
		// An empty provider result falls back to the pending list, for example when the row is
		// missing or its blob or intent is null.
		if (msg.size() == 0 && pendingMessages != null) {
			msg = pendingMessages;
		}
		
		// For id 2 a complete row yields exactly three entries, so any other size, such as 0, or 1
		// after an exception part way through, is replaced by the pending list.
		if (advertiseId == 2 
				&& pendingMessages != null && msg.size() != 3) {
			msg = pendingMessages;
		}
		
		if (listener != null) {
			postMessages(msg);
		} else {
			Log.e("MiTVAdvertiseClientCallback", "mOnTVPushListener is not ready2!");
		}
	}
	
	/**
	 * Does nothing beyond logging unless createThread is true; the provider queries in onResult
	 * then run on the new thread.
	 */
	public void onCommandResult(final int advertiseId, boolean createThread) throws RemoteException {
		Log.e("MiTVAdvertiseClientCallback", "onCommandResult, createThead is " + createThread);
		if(createThread){
			new Thread() {
				public void run() {
					try {
						Log.e("MiTVAdvertiseClientCallback", "onCommandResult, thread run");
						onResult(advertiseId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	public void onMessages(List<MiTVAdvertiseClient.AdvertiseMessage> msg)
			throws RemoteException {
		if (listener != null) {
			postMessages(msg);
		} else {
			Log.e("MiTVAdvertiseClientCallback", "mOnTVPushListener is not ready2!");
		}
	}
	
	private void postMessages(List<MiTVAdvertiseClient.AdvertiseMessage> msg) {
		// Drops any list that is queued but not yet delivered, so only the latest one reaches the
		// listener; two posts before the handler runs deliver only the second list.
		handler.removeMessages(1);
        Message msgMessage = Message.obtain();
        msgMessage.what = 1;
        msgMessage.obj = msg;
        handler.sendMessage(msgMessage);
	}

	public void setPendingMessages(List<MiTVAdvertiseClient.AdvertiseMessage> msg) {
		pendingMessages = msg;
	}
	
    private List<MiTVAdvertiseClient.AdvertiseMessage> buildAdvertiseResult(int advertiseID) {
        Log.e("MiTVAdvertiseClientCallback", "buildAdvertiseResult, advertiseID = " + String.valueOf(advertiseID));
        // Id 10 goes to a scan over several rows instead of a single-row lookup.
        if (advertiseID == 10) {
        	return handleBootUpResult();
        } else {
            List<MiTVAdvertiseClient.AdvertiseMessage> resluts = new ArrayList<MiTVAdvertiseClient.AdvertiseMessage>();
            // Id 5 reads its blob from the row of id 2
            int queryId = advertiseID;
            if (advertiseID == 5) {
            	queryId = 2;
            }
            Cursor c = null;
            try {
	            c = context.getContentResolver().query(
	            		ContentUris.withAppendedId(CONTENT_URI, queryId),
	                    null, null, null, null);
	            Log.e("MiTVAdvertiseClientCallback", "queryContent, advertiseID = " + advertiseID);
	            
	            if (c != null) {
	                if (c.moveToFirst()) {
	                    byte[] blob = null;
	                    // For id 5 the first payload comes from recommended_blob_3 of row 2, not
	                    // from recommended_blob.
	                    if (advertiseID == 5) {
	                        blob = c.getBlob(c.getColumnIndex(
	                                "recommended_blob_3"));
	                    }
	                    else {
	                        blob = c.getBlob(c.getColumnIndex(
	                                "recommended_blob"));
	                    }
	                    String intent = c.getString(c.getColumnIndex(
	                            "recommended_intent"));
	                    MiTVAdvertiseClient.AdvertiseMessage message = null;
	                    // A message is built only when both the blob and the intent string are
	                    // non-null; the intent string is stored as the title.
	                    if (blob != null && intent != null) {
	                        message = new MiTVAdvertiseClient.AdvertiseMessage();
	                        message.payload = blob;
	                        message.title = intent;
	                        if (advertiseID == 10) {
	                            message.timestamp = c.getLong(c.getColumnIndex(
	                                    "recommended_duration"));
	                            if (c.getLong(c.getColumnIndex(
	                                    "recommended_video")) > 0) {
	                                message.visible = true;
	                            } else {
	                                message.visible = false;
	                            }
	                        }
	                    }
	                    if (message != null) {
	                        resluts.add(message);
	                    }
	
	                    // When blob_1 or blob_2 is null, the previous message object is added
	                    // again, so a usable first message always leads to three entries. For
	                    // example, with blob_1 present and blob_2 null, the list holds the first
	                    // message, the blob_1 message, and the blob_1 message again.
	                    if (advertiseID == 2 && message != null) {
	                        byte[] blob1 = c.getBlob(c.getColumnIndex(
	                                "recommended_blob_1"));
	                        if (blob1 != null) {
	                            message = new MiTVAdvertiseClient.AdvertiseMessage();
	                            message.payload = blob1;
	                            message.title = intent;
	                        }
	                        if (message != null) {
	                            resluts.add(message);
	                        }
	                        byte[] blob2 = c.getBlob(c.getColumnIndex(
	                                "recommended_blob_2"));
	                        if (blob2 != null) {
	                            message = new MiTVAdvertiseClient.AdvertiseMessage();
	                            message.payload = blob2;
	                            message.title = intent;
	                        }
	                        if (message != null) {
	                            resluts.add(message);
	                        }
	                    }
	
	                    if (advertiseID == 5 && message != null) {
	                        MiTVAdvertiseClient.AdvertiseMessage messageMaster = null;
	                        // getColumnIndex returns -1 when the provider has no such column, so
	                        // blob_4 is read only if that column exists, and the id 5 result then
	                        // has one or two entries.
	                        if (c.getColumnIndex(
	                                "recommended_blob_4") != -1) {
	                            byte[] blob4 = c.getBlob(c.getColumnIndex(
	                                  "recommended_blob_4"));
	                            if (blob4 != null) {
	                            	messageMaster = new MiTVAdvertiseClient.AdvertiseMessage();
	                            	messageMaster.payload = blob4;
	                            	messageMaster.title = intent;
	                            }
	                            if (messageMaster != null) {
	                                resluts.add(messageMaster);
	                            }
	                        }
	                    }
	                } else {
	                    Log.e("MiTVAdvertiseClientCallback", "queryContent, cursor.moveToFirst() = false");
	                }
	            }
            } catch(Exception e){
            	// Any failure ends the lookup, but entries added before the failure are still
            	// returned, so a partial list is possible.
            	e.printStackTrace();
            } finally {
            	// The cursor is closed on every path, including after an exception.
            	if(c != null)
            		c.close();
            }
            Log.e("MiTVAdvertiseClientCallback", "buildAdvertiseResult, resluts.size() = " + resluts.size());
            return resluts;
        }
    }
    
	private List<MiTVAdvertiseClient.AdvertiseMessage> handleBootUpResult() {
		List<MiTVAdvertiseClient.AdvertiseMessage> resluts = new ArrayList<MiTVAdvertiseClient.AdvertiseMessage>();
		// Reads rows 10 through 21 in order, so at most twelve messages result; each also carries
		// its duration in timestamp and is visible when recommended_video is positive.
		for (int id = 10; id < 22; id++) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
						ContentUris.withAppendedId(CONTENT_URI, id),
						null, null, null, null);
				Log.e("MiTVAdvertiseClientCallback", "handle_boot_up_result, advertiseID = " + id);
				if (c != null) {
					if (c.moveToFirst()) {
						byte[] blob = c.getBlob(c.getColumnIndex(
								"recommended_blob"));
						String intent = c.getString(c.getColumnIndex(
								"recommended_intent"));
						if (blob != null && intent != null) {
							MiTVAdvertiseClient.AdvertiseMessage message = new MiTVAdvertiseClient.AdvertiseMessage();
							message.payload = blob;
							message.title = intent;
							message.timestamp = c.getLong(c.getColumnIndex(
									"recommended_duration"));
							if (c.getLong(c.getColumnIndex(
									"recommended_video")) > 0) {
								message.visible = true;
							} else {
								message.visible = false;
							}
							resluts.add(message);
							// A usable row moves straight to the next id and skips the break
							// below; with usable rows 10 and 11 and no blob in row 12, two
							// messages are returned.
							continue;
						}
					} else {
						Log.e("MiTVAdvertiseClientCallback", "queryContent, cursor.moveToFirst() = false");
					}
				}
				// Stop at the first id without a usable result
				break;
			} catch (Exception e) {
				// Unlike a missing row, an exception does not stop the scan: the loop continues
				// with the next id.
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}

		}
		Log.e("MiTVAdvertiseClientCallback", "handle_boot_up_result, resluts.size() = " + resluts.size());
		return resluts;
	}




}
