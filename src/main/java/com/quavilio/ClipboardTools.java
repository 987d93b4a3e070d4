/*
 * Copies plain text to the system clipboard and reads it back, sharing one static ClipboardManager
 * that the copy call always refreshes and the read call fetches only while it is still unset.
 */
package com.quavilio;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardTools {

	public static ClipboardManager clipboard = null;
	
	public void copyTextToClipboard(Context activity, String text)
			throws Exception {
		clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData textCd = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(textCd);
	}
	
	public String getTextFromClipboard(Context activity)
	{
		if( clipboard == null)
		{
			clipboard = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		
		// This is the literal string "null", returned when there is no primary clip or it is not
		// plain text.
		String val = "null";
		if( clipboard.hasPrimaryClip())
		{
			ClipDescription clipDescript = clipboard.getPrimaryClipDescription();
			if( clipDescript.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
			{
				// Only the first item of the clip is read.
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				val  = item.getText().toString();
			}
		
		}
		return val;
	}
}
