package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * Stand-in for the material-dialogs library, written from the app's calls (the served 0.9 releases
 * take other arguments in their callbacks and builder calls than the app's): a
 * builder over Android's own AlertDialog with a title, a text, a list of choices, an indeterminate
 * progress spinner, OK and Cancel buttons and the cancel and dismiss listeners.
 */
public class MaterialDialog {

    /** Called with the index of the chosen list item. */
    public interface d {
        void a(int which);
    }

    /** Called when a button is pressed. */
    public interface i {
        void a(MaterialDialog dialog);
    }

    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final void dismiss() {
        dialog.dismiss();
    }

    public final boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private boolean progress;
        private boolean cancelable;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private d itemsCallback;
        private i positiveCallback;
        private i negativeCallback;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public final Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Title from a string resource. */
        public final Builder a(int titleRes) {
            return a(context.getText(titleRes));
        }

        /** Text. */
        public final Builder b(CharSequence content) {
            this.content = content;
            return this;
        }

        /** The choices of a list dialog. */
        public final Builder a(CharSequence... items) {
            this.items = items;
            return this;
        }

        /** An indeterminate progress spinner. */
        public final Builder b() {
            this.progress = true;
            return this;
        }

        /** The back key cancels the dialog. */
        public final Builder f() {
            this.cancelable = true;
            return this;
        }

        /** An OK button that closes the dialog. */
        public final Builder e() {
            this.positiveText = context.getText(android.R.string.ok);
            return this;
        }

        /** A Cancel button that closes the dialog. */
        public final Builder d() {
            this.negativeText = context.getText(android.R.string.cancel);
            return this;
        }

        public final Builder a(d callback) {
            this.itemsCallback = callback;
            return this;
        }

        /** Called by the OK button, which it adds. */
        public final Builder a(i callback) {
            e();
            this.positiveCallback = callback;
            return this;
        }

        /** Called by the Cancel button, which it adds. */
        public final Builder c(i callback) {
            d();
            this.negativeCallback = callback;
            return this;
        }

        public final Builder a(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public final Builder a(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /** Builds and shows the dialog. */
        public final MaterialDialog g() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            if (content != null) builder.setMessage(content);
            final MaterialDialog[] built = new MaterialDialog[1];
            // AlertDialog leaves the list out when a message is also set, so a dialog given both
            // text and items shows only the text here, whereas the library shows the text above
            // the list.
            if (items != null) {
                builder.setItems(items, (dialog, which) -> {
                    if (itemsCallback != null) itemsCallback.a(which);
                });
            }
            if (progress) builder.setView(new ProgressBar(context));
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, (dialog, which) -> {
                    if (positiveCallback != null) positiveCallback.a(built[0]);
                });
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, (dialog, which) -> {
                    if (negativeCallback != null) negativeCallback.a(built[0]);
                });
            }
            // The library's builder starts out cancelable; here a dialog with no buttons or items,
            // such as a bare progress spinner, ignores the back key unless f() was called.
            builder.setCancelable(cancelable || positiveText != null || negativeText != null || items != null);
            if (cancelListener != null) builder.setOnCancelListener(cancelListener);
            if (dismissListener != null) builder.setOnDismissListener(dismissListener);
            AlertDialog dialog = builder.create();
            built[0] = new MaterialDialog(dialog);
            dialog.show();
            return built[0];
        }
    }
}
