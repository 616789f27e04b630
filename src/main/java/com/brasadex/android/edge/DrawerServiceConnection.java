package com.brasadex.android.edge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Implementation of ServiceConnection; tracks the connection to the service
 */
class DrawerServiceConnection implements ServiceConnection
{
	final DrawerActivity activity;
	
	
	DrawerServiceConnection(DrawerActivity activity)
	{
		this.activity = activity;
	}

	
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The messenger is static, so every DrawerActivity instance sees this connection.
		DrawerActivity.serviceMessenger = new Messenger(service);
		activity.serviceBound = true;
		
		// The what code is 0; the message carries replyMessenger in replyTo.
		Message msg = Message.obtain(null, 0);
		msg.replyTo = DrawerActivity.replyMessenger;
		
		try {	//Send a message with a replyMessenger so the service can message back
			DrawerActivity.serviceMessenger.send(msg);
		}
		catch (RemoteException e) {
			// If the send fails, serviceBound stays true.
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Android calls this only when the service connection is lost, not on a normal unbind.
		DrawerActivity.serviceMessenger = null;
		activity.serviceBound = false;
	}
}
