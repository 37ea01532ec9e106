/*
 * Runs a background thread that polls about once a minute for a title from
 * uploadImgUtils.getUserBean and, when it gets a non-empty one, posts it as a notification with
 * sound that clears on tap and opens BuyListActivity with type 1. getServerMessage fills the
 * shared DEF_msgTitle field and reports ok or error. getMessage builds the notification objects
 * only on ok, and the thread loop then sets the text and intent and posts. The loop runs from
 * onCreate until onDestroy clears its flag.
 */
package com.tordanor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garleto.near.app.activity.my.BuyListActivity;
import com.garleto.near.utils.uploadImgUtils;
import com.elnelia.app11181.R;

public class MessageService extends Service {
	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;

	/**
	 * Starts at 1000 and goes up by one per post, and each post cancels the ID just below it, so
	 * notification 1001 replaces 1000.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	private RemoteViews contentView = null;
	private String DEF_msgTitle;
	/**
	 * Seconds between polls: the loop sleeps Times * 1000 ms, 60000 ms by default.
	 */
	int Times = 60;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The thread checks this flag only between rounds, so it may finish a sleep of up to a
		// minute before it exits.
		messageThread.isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		super.onCreate();
	}

	private void getMessage() {
		String serverMessage = getServerMessage();
		System.out.println("serverMessage:" + serverMessage);
		// On error nothing is built, and DEF_msgTitle has already been reset to empty, so the loop
		// posts nothing.
		if (serverMessage == null || !serverMessage.equals("ok")) {
			return;
		}

		messageNotification = new Notification();
		messageNotification.icon = R.drawable.main_icon;
		messageNotification.tickerText = DEF_msgTitle;
		contentView = new RemoteViews(getPackageName(), R.layout.msgview);
		messageNotification.contentView = contentView;
		messageNotification.defaults |= Notification.DEFAULT_SOUND;
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(this, BuyListActivity.class).putExtra("type", 1);
	}

	public String getServerMessage() {
		// 服务器端取数据
		DEF_msgTitle = "";
		String  serverMessage = "";
		try {
			String title = uploadImgUtils.getUserBean();
			if (!title.equals("")) {
				DEF_msgTitle = title;
				serverMessage = "ok";
			} else {
				serverMessage = "error";
			}
		} catch (Exception e) {
			// Any exception during the lookup, including a null title failing the equals call, is
			// reported as error.
			serverMessage = "error";
		}
		return serverMessage;
	}

	class MessageThread extends Thread {
		public volatile boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				try {
					getMessage();
					System.out.println("DEF_msgTitle:" + DEF_msgTitle);
					// This check matches the ok status, because a non-empty title only occurs
					// after getMessage has built fresh notification objects this round.
					if (DEF_msgTitle != null && !DEF_msgTitle.equals("")) {
						contentView.setTextViewText(R.id.text, DEF_msgTitle);
						messageIntent.putExtra("type", 1);
						// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
						// code 0, so the extras come from this intent.
						messagePendingIntent = PendingIntent.getActivity(
								MessageService.this, 0, messageIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						messageNotification.contentIntent = messagePendingIntent;
						messageNotificationManager.notify(
								messageNotificationID, messageNotification);
						messageNotificationManager
								.cancel(messageNotificationID - 1);
						messageNotificationID++;
					}

					sleep(Times * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
