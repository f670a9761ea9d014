package com.lannoren.appmakerstorenative.gadgets.information;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lannoren.appmakerstorenative.R;

import java.util.ArrayList;

/**
 * Picks the tag groups that filter the information list. "Show all" checks every group; "any"
 * (or_and true) keeps the items with one of the checked tags, "all" (or_and false) the items
 * that carry every checked tag, sent back as the ids of those items' tags (array_list_tags).
 * The groups are the target fragment's own holders, so their checked state changes in place.
 */
public class InformationDialogTagsFragment extends DialogFragment {

    private static final String OR_AND = "or_and";

    private SparseArray<InformationMainFragment.TagInfoHolder> mTagsStateList;

    public static InformationDialogTagsFragment newInstance(SparseArray<InformationMainFragment.TagInfoHolder> tagsStateList, boolean orAnd) {
        InformationDialogTagsFragment fragment = new InformationDialogTagsFragment();
        fragment.mTagsStateList = tagsStateList;
        Bundle args = new Bundle();
        args.putBoolean(OR_AND, orAnd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_gadget_information_dialog_tags, null);
        final CheckBox all = (CheckBox) view.findViewById(R.id.check_box_all);
        final RadioButton or = (RadioButton) view.findViewById(R.id.radio_button_or);
        ((RadioButton) view.findViewById(getArguments().getBoolean(OR_AND) ? R.id.radio_button_or : R.id.radio_button_and)).setChecked(true);
        final LinearLayout list = (LinearLayout) view.findViewById(R.id.linear_layout_check_box);
        for (int i = 0; i < mTagsStateList.size(); i++) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(mTagsStateList.valueAt(i).getName());
            box.setChecked(mTagsStateList.valueAt(i).isChecked());
            list.addView(box);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.information_filter)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < mTagsStateList.size(); i++) {
                            mTagsStateList.valueAt(i).setChecked(all.isChecked() || ((CheckBox) list.getChildAt(i)).isChecked());
                        }
                        Intent data = new Intent();
                        data.putExtra("all_list", all.isChecked());
                        data.putExtra("or_and", or.isChecked());
                        data.putIntegerArrayListExtra("array_list_tags", tagsOfItemsWithEveryCheckedTag(mTagsStateList));
                        getTargetFragment().onActivityResult(getTargetRequestCode(), InformationMainFragment.RESULT_CODE, data);
                    }
                })
                .create();
    }

    /**
     * The items that carry a tag of every checked group, given as the ids of their tags in those
     * groups; none when no group is checked.
     */
    static ArrayList<Integer> tagsOfItemsWithEveryCheckedTag(SparseArray<InformationMainFragment.TagInfoHolder> groups) {
        ArrayList<Integer> items = null;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.valueAt(i).isChecked()) {
                if (items == null) {
                    items = new ArrayList<>(groups.valueAt(i).getItemId());
                } else {
                    items.retainAll(groups.valueAt(i).getItemId());
                }
            }
        }
        ArrayList<Integer> tags = new ArrayList<>();
        for (int i = 0; items != null && i < groups.size(); i++) {
            InformationMainFragment.TagInfoHolder group = groups.valueAt(i);
            for (int j = 0; group.isChecked() && j < group.getTagId().size(); j++) {
                if (items.contains(group.getItemId().get(j))) {
                    tags.add(group.getTagId().get(j));
                }
            }
        }
        return tags;
    }
}
