/*
 * Holds small view and system helpers. One instance method builds the label-plus-field layout for
 * an input dialog from the stored Context. Static methods check connectivity and empty the app
 * cache; deleteCache relies on deleteDir, which removes a directory tree depth first.
 */
package com.talmetix.sleepy.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.codesgood.views.JustifiedTextView;

import java.io.File;

public class Utils {

    public static final int DIALOG_VIEW_MESSAGE = 0;
    public static final int DIALOG_VIEW_INPUT = 1;

    private Context context;

    public Utils(Context ctx) {
        context = ctx;
    }

    /**
     * Returns a vertical layout with the justified title at index 0 and a single-line EditText at
     * index 1, so the field is the second child; typeInput goes straight to setInputType.
     */
    public LinearLayout getViewListForInputDialog(String title, String hint, int typeInput) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        JustifiedTextView txtVista = new JustifiedTextView(context);
        txtVista.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        // Padding and margins here are raw pixels, not dp; the text size of 15 is in sp.
        txtVista.setPadding(75, 40, 75, 10);
        txtVista.setTextSize(15);
        txtVista.setText(title);
        txtVista.setGravity(Gravity.LEFT);

        EditText editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(50, 50, 50, 0);
        editText.setInputType(typeInput);
        editText.setTextColor(Color.parseColor("#ffffff"));
        editText.setHintTextColor(context.getResources().getColor(android.R.color.darker_gray));
        editText.setLayoutParams(params);
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setHint(hint);
        layout.addView(txtVista, 0);
        layout.addView(editText, 1);

        return layout;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as unavailable; a network still connecting
        // counts as available.
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                // deleteDir removes the cache directory itself as well as its contents. Any
                // exception is caught and printed.
                deleteDir(dir);
                Log.e("SLEEPY", "cacheDeleted:");
            } else {
                Log.e("SLEEPY", "cacheNoDeleted:");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children first, since File.delete cannot remove a non-empty directory. It returns
     * false at the first child that fails, leaving later children in place. A plain file skips the
     * loop and is just deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
