/*
 * Runs SyncManager's data sync on the IntentService worker thread for each intent received,
 * without reading the intent.
 */
package com.ixvano.splashon_site.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixvano.splashon_site.network.SyncManager;

public class SyncService extends IntentService {

	public SyncService() {
		super("SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SyncManager.getInstance().syncData();
	}
}
