/*
 * Shows a titled list of strings in an AlertDialog and passes the tapped row to an optional
 * listener. newInstance packs the list and the title into the arguments bundle, and onCreate reads
 * them back. onCreateDialog inflates the layout and hands it to init, which wires up the close
 * icon and the list. A tap closes the dialog before it is forwarded, and the listener is held only
 * in a field, so a recreated instance needs it set again.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;

public class ListDialog extends DialogFragment {

    private String mtitle;
    private ArrayList<String> list;
    private DialogListListener mListListener = null;

    /**
     * Receives the same four values the ListView gives its own item click listener, so position is
     * an index into the list passed to newInstance.
     */
    public interface DialogListListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Both values go through the arguments bundle so they survive the fragment being recreated; a
     * null list is swapped for an empty one in onCreate.
     */
    public static ListDialog newInstance(ArrayList<String> data, String title) {
        Bundle args = new Bundle();
        args.putStringArrayList("list", data);
        args.putString("title", title);
        ListDialog fragment = new ListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without a title argument, this placeholder text becomes the dialog title.
            mtitle = getArguments().getString("title", "add title in argument");
            list = getArguments().getStringArrayList("list");
            if (list == null)
                list = new ArrayList<>();
        } else {
            // Reached only when no arguments bundle was set, as when the fragment is built with
            // the constructor instead of newInstance.
            throw new ClassCastException("you have to implement DialogListListener ");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_list, null);
        init(view);
        builder.setView(view);
        return builder.create();
    }

    private void init(View view) {
        ImageView cross = (ImageView) view.findViewById(R.id.cross);
        setCrossListener(cross);
        CustomTextView title = (CustomTextView) view.findViewById(R.id.title);
        title.setText(mtitle);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The adapter shows one simple_list_item_1 row per string, in list order, from the list
        // read out of the arguments.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed before the tap is forwarded. The tap is forwarded only
                // when a listener has been set through setDialogClickListener.
                dismiss();
                if (mListListener != null)
                    mListListener.onItemClick(adapterView, view, i, l);
            }
        });
    }

    private void setCrossListener(ImageView cross) {
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Set this before the user taps a row; with no listener set, a tap only closes the dialog.
     */
    public void setDialogClickListener(DialogListListener listListener) {
        mListListener = listListener;
    }
}
