/*
 * Shows a styled confirmation dialog built from a custom layout and forwards each of its events to
 * the hosting FindCarActivity. The two text buttons call onClickPositiveButton and
 * onClickNegativeButton, showing calls onShowDialog, and dismissal calls onDismissDialog. The
 * buttons do not close the dialog themselves, so closing is left to the activity. The host is cast
 * without a type check, so the fragment must be attached to a FindCarActivity.
 */
package ua.tormero.taxiclient.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.FindCarActivity;

public class FindCarCancelDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes no arguments and stores none, so a recreated instance has nothing to restore.
     */
    public static FindCarCancelDialog newInstance() {
        FindCarCancelDialog findCarCancelDialog = new FindCarCancelDialog();
        return findCarCancelDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View findCarDialog = inflater.inflate(R.layout.dialog_cancel, null);

        // create() returns the dialog itself, so the show and dismiss listeners can be attached
        // before DialogFragment displays it.
        final AlertDialog builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCancel)
                .setView(findCarDialog).create();

        TextView positive = (TextView) findCarDialog.findViewById(R.id.textViewPositive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FindCarActivity) getActivity()).onClickPositiveButton();
            }
        });

        TextView negative = (TextView) findCarDialog.findViewById(R.id.textViewNegative);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FindCarActivity) getActivity()).onClickNegativeButton();
            }
        });

        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((FindCarActivity) getActivity()).onShowDialog();
            }
        });

        // onDismissDialog can be reached from this listener, from onDismiss and from onDestroy, so
        // a single close may call it more than once.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((FindCarActivity) getActivity()).onDismissDialog();
            }
        });

        return builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FindCarActivity activity = (FindCarActivity) getActivity();
        // getActivity() returns null once the fragment is detached, and in that case the callback
        // is skipped.
        if (activity != null) {
            activity.onDismissDialog();
        }
    }

    @Override
    public void onDestroy() {
        ((FindCarActivity) getActivity()).onDismissDialog();
        // onDismissDialog is called again on destruction, even if onDismiss already called it.
        super.onDestroy();
    }
}
