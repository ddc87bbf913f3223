package jp.drarevo.demo.fashion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {

	// Used by the system when it rebuilds the dialog; the arguments are restored with it.
	public CustomDialogFragment() {
	}

	public CustomDialogFragment(Bundle bundle) {
		setArguments(bundle);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must contain "message". It is shown with padding lines, and the single
        // button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage("\n " + getArguments().getString("message") + "\n")
                .setPositiveButton("閉じる", null)
                .create();
    }
}
