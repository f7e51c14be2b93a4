/*
 * Stops the dictionary download service when the broadcast's wys_dccd_ID extra equals the id that
 * service puts on its cancel intent; other values are ignored.
 */
package cn.telleto.android.digitize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.telleto.android.digitize.service.DictService;

import welderex.hub.AppPreferences2;

public class DownLoadBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String downLoadID=intent.getStringExtra("wys_dccd_ID");
        if("wys_dccd_service_id".equals(downLoadID)){
        	Intent mIntent = new Intent(context,DictService.class);
        	// The stop flag must be set before stopping, because the service's onDestroy reads it
        	// to decide whether to delete the partly written file.
        	AppPreferences2.getInstance().setDictStopFlag(true);
        	context.stopService(mIntent);
        }
    }
}
