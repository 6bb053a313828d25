package com.vellevo.jpzc.ewan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyFunction {

    /**
     * Holds the clipboard service from the first Activity passed to Init; Copy and Paste do
     * nothing until Init has run.
     */
    private static ClipboardManager mClipboard = null;

    public static void Init(Activity act){
        if(mClipboard == null){
            mClipboard = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    public static void Copy(String str){
        if(mClipboard != null) {
            ClipData clipData = ClipData.newPlainText(null, str);
            mClipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * Returns only the first clip item's text, or "" before Init, when the clipboard is empty or when the item holds no text.
     */
    public static String Paste(){
        if(mClipboard != null){
            ClipData data = mClipboard.getPrimaryClip();
            if(data != null){
                ClipData.Item item = data.getItemAt(0);
                if(item != null && item.getText() != null){
                    return item.getText().toString();
                }
            }
        }
        return "";
    }

}
