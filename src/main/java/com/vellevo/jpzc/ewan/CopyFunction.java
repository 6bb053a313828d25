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
    private static ClipboardManager mInstance = null;

    public static void Init(Activity act){
        if(mInstance == null){
            mInstance = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    public static void Copy(String str){
        if(mInstance != null) {
            ClipData clipData = ClipData.newPlainText(null, str);
            mInstance.setPrimaryClip(clipData);
        }
    }

    /**
     * Returns only the first clip item's text, or "" before Init, when the clipboard is empty or when the item holds no text.
     */
    public static String Paste(){
        if(mInstance != null){
            ClipData data = mInstance.getPrimaryClip();
            if(data != null){
                ClipData.Item item = data.getItemAt(0);
                if(item != null && item.getText() != null){
                    String str = item.getText().toString();
                    return str;
                }
            }
        }
        return "";
    }

}
