/*
 * Lets the user pick interests from a two-level list. Each row is a parent interest with a
 * checkbox, and an expanded parent also lists its children in pairs of checkboxes. The constructor
 * copies the interest list and the current user's interest ids; the copied id list is the working
 * selection, edited by the click listeners and read back through getUserInterests(). Clicks change
 * the shared Interest objects (expanded and selected flags) and the id list, then call
 * notifyDataSetChanged so every row rebinds from that state. Expanding always collapses all
 * parents first, so after a click only the clicked parent is open.
 */
package com.galterel.yudu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Interest;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class InterestsListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private ArrayList<Interest> mInterests;
    /**
     * Ids of the selected child interests. Calls to remove(childInterest.getID()) remove by value,
     * not by index, because the argument is a boxed or long id rather than an int.
     */
    private ArrayList<Long> mUserInterests;

    public InterestsListAdapter(ArrayList<Interest> interestArrayList) {
        mInterests = new ArrayList<>(interestArrayList);
        // A new list is built from the user's interests, so edits here leave the user's own
        // collection unchanged.
        mUserInterests = new ArrayList<>(AppContext.get().getUser_2().getInterests());
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.choose_interest_item_header_layout, parent, false);
        // There is one view type: every row uses the parent header layout, and children are added
        // inside it while binding.
        return new ParentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ParentHolder parentHolder = (ParentHolder) holder;
        parentHolder.populateForInterest(mInterests.get(position));
    }

    @Override
    public int getItemCount() {
        return mInterests.size();
    }

    public ArrayList<Interest> getInterests() {
        return mInterests;
    }
    public ArrayList<Long> getUserInterests() { return mUserInterests; }

    private class ParentHolder extends BaseViewHolder {
        private View mView;
        private AppCompatCheckBox mParentCheckBox;
        private CustomTextView mParentText;
        private ImageView mArrowImage;
        private LinearLayout mContainerLayout;

        ParentHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mParentCheckBox = mView.findViewById(R.id.id_header_item_box);
            mParentText = mView.findViewById(R.id.id_header_item_text);
            mArrowImage = mView.findViewById(R.id.id_header_arrow_icon);
            mContainerLayout = mView.findViewById(R.id.id_childrens_container);
        }

        void populateForInterest(Interest interest) {
            if (mView == null || mView.getContext() == null)
                return;

            // Holders are recycled, so each bind first resets the checkbox, text, arrow and child
            // rows. Without this, child rows from a previously bound parent would remain.
            mParentCheckBox.setChecked(false);
            mParentText.setText("");
            mArrowImage.setImageResource(R.drawable.arrow_right_icon);
            mContainerLayout.removeAllViews();

            // Tapping the row expands it, while tapping the text or the checkbox toggles the whole
            // parent's selection.
            mView.setOnClickListener(mExpandArrowClickListener);
            mParentText.setOnClickListener(mParentClickListener);
            mParentCheckBox.setOnClickListener(mParentClickListener);

            mParentCheckBox.setChecked(interest.isSelected(mUserInterests));
            mParentText.setText(interest.getTitle());

            // The interest is stored in the tags because the three listeners are shared per holder
            // and read the interest from whichever view was clicked.
            mView.setTag(interest);
            mParentCheckBox.setTag(interest);
            mParentText.setTag(interest);

            if (!interest.isExpanded()) { // just populate the parent layout
                return;
            }

            mArrowImage.setImageResource(R.drawable.arrow_bottom_icon);
            // Children are laid out two per inflated row. With 5 children, rows are built at count
            // 0, 2 and 4; the last row holds only child 4, so its second checkbox is made
            // invisible.
            for(int count = 0; count < interest.getChildren().size(); count += 2) {
                View view = LayoutInflater.from(mView.getContext()).
                        inflate(R.layout.choose_interest_child_layout, null, false);

                AppCompatCheckBox child1_checkbox = view.findViewById(R.id.id_item_1_box);
                AppCompatCheckBox child2_checkbox = view.findViewById(R.id.id_item_2_box);
                child1_checkbox.setOnClickListener(mChildCheckBoxClickListener);
                child2_checkbox.setOnClickListener(mChildCheckBoxClickListener);

                child1_checkbox.setChecked(false);
                child2_checkbox.setChecked(false);
                child1_checkbox.setText("");
                child2_checkbox.setText("");

                Interest.InterestChildren childInterest1 = interest.getChildren().get(count);
                child1_checkbox.setText(childInterest1.getTitle());
                // The checked state comes from the working id list rather than from the child's
                // own selected flag.
                child1_checkbox.setChecked(mUserInterests.contains(childInterest1.getID()));
                child1_checkbox.setTag(childInterest1);

                if (count+1 < interest.getChildren().size()) {
                    Interest.InterestChildren childInterest2 = interest.getChildren().get(count+1);
                    child2_checkbox.setText(childInterest2.getTitle());
                    child2_checkbox.setChecked(mUserInterests.contains(childInterest2.getID()));
                    child2_checkbox.setTag(childInterest2);
                } else {
                    child2_checkbox.setVisibility(View.INVISIBLE);
                }

                mContainerLayout.addView(view);
            }
        }
        View.OnClickListener mParentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Interest interest = (Interest) view.getTag();
                // If the parent already counts as selected for the current ids, the click clears
                // every child. Otherwise it selects all children and expands this parent.
                if (interest.isSelected(mUserInterests)) {
                    for (Interest.InterestChildren childInterest: interest.getChildren()) {
                        childInterest.setSelected(false);
                        mUserInterests.remove(childInterest.getID());
                    }
                } else {
                    for (Interest.InterestChildren childInterest: interest.getChildren()) {
                        childInterest.setSelected(true);
                        // The contains check keeps the id list free of duplicates when some
                        // children were already selected.
                        if (!mUserInterests.contains(childInterest.getID())) {
                            mUserInterests.add(childInterest.getID());
                        }
                    }
                    collapseAllInterests();
                    interest.setExpanded(true);
                }

                // A full refresh is needed because collapsing changes other rows and the parent
                // checkbox depends on the updated ids.
                notifyDataSetChanged();
            }
        };

        View.OnClickListener mExpandArrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Interest interest = (Interest) view.getTag();
                // The arrow only expands: clicking an expanded parent does nothing, and a parent
                // closes only when another parent is expanded.
                if (interest == null || interest.isExpanded()){ // return if null or already expanded
                    return;
                }

                collapseAllInterests();
                interest.setExpanded(true);

                notifyDataSetChanged();
            }
        };

        View.OnClickListener mChildCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Interest.InterestChildren childInterest = (Interest.InterestChildren) view.getTag();
                // A checkbox toggles its own state before onClick runs, so isChecked is already
                // the new state.
                boolean isChecked = ((AppCompatCheckBox)view).isChecked();

                // The contains checks mean a re-sent click neither adds a duplicate id nor tries
                // to remove a missing one.
                if (isChecked && !mUserInterests.contains(childInterest.getID())) {
                    mUserInterests.add(childInterest.getID());
                    childInterest.setSelected(true);
                } else if (!isChecked && mUserInterests.contains(childInterest.getID())) {
                    mUserInterests.remove(childInterest.getID());
                    childInterest.setSelected(false);
                }

                notifyDataSetChanged();
            }
        };

        private void collapseAllInterests() {
            for(Interest interest: mInterests) {
                interest.setExpanded(false);
            }
        }
    }
}
