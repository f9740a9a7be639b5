package com.dordevan.puddledropsplus;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * ToastHandler - Presents string resource messages on the user's screen
 * on behalf of the service.
 */
final class ToastHandler extends Handler
{
	final PuddleDropService service;
	
	ToastHandler(final PuddleDropService service)
	{
		this.service = service;
	}
          
	public final void handleMessage(final Message message)
    {
        // Retrieve the resource associated with the message ID  
        final String messageText = this.service.getResources().getString(message.arg1);
              
        // Display a toast message containing the string resource
        Toast.makeText(this.service.getApplicationContext(), 
        		messageText, Toast.LENGTH_LONG).show();
    }
}
