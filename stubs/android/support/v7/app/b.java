/*
 * Stand-in for the support library's alert dialog, which no reachable registry serves: it hands
 * on to android.app.AlertDialog. a is its Builder.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b {
    private final AlertDialog dialog;

    b(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Title. */
        public a a(String title) {
            builder.setTitle(title);
            return this;
        }

        /** Not cancelable. */
        public a a() {
            builder.setCancelable(false);
            return this;
        }

        /** Content view. */
        public a a(View view) {
            builder.setView(view);
            return this;
        }

        /** Message. */
        public a b(String message) {
            builder.setMessage(message);
            return this;
        }

        /** Positive button. */
        public a a(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Negative button. */
        public a b(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Creates the dialog. */
        public b b() {
            return new b(builder.create());
        }

        /** Creates and shows the dialog. */
        public b c() {
            b dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
