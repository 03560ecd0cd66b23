/*
 * Wraps one contact row view, either passed in or inflated from contact_cell without a parent, and
 * fills it from a Contact for email or phone invites. setContact resets the row and shows the name
 * with the email or phone. It also toggles the tick for selection and dims rows that cannot be
 * selected.
 */
package com.galterel.yudu.customlayouts;

import android.view.LayoutInflater;
import android.view.View;

import com.galterel.yudu.R;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Contact;
import com.galterel.yudu.widgets.CustomTextView;

public class ContactCell {
    private View view;

    public ContactCell(View view){
        this.view = view;
    }

    public ContactCell(LayoutInflater inflater){
        this.view =  inflater.inflate(R.layout.contact_cell,null);
    }

    public void setContact(Contact contact,Constants.InviteContactsState inviteContactsState){
        // The alpha and both labels are reset first, so each call starts clean whatever an earlier
        // call set.
        view.setAlpha(1);

        ((CustomTextView)view.findViewById(R.id.title_label)).setText("");
        ((CustomTextView)view.findViewById(R.id.subtitle_label)).setText("");

        // For any state other than EMAIL and PHONE_NUMBER, both labels stay empty.
        switch (inviteContactsState){
            case EMAIL:{
                ((CustomTextView)view.findViewById(R.id.title_label)).setText(contact.getDisplayName());
                ((CustomTextView)view.findViewById(R.id.subtitle_label)).setText(contact.getEmail());
            }
            break;
            case PHONE_NUMBER:{
                ((CustomTextView)view.findViewById(R.id.title_label)).setText(contact.getDisplayName());
                ((CustomTextView)view.findViewById(R.id.subtitle_label)).setText(contact.getPhone());
            }
        }
        if(contact.isSelected())
            view.findViewById(R.id.tick_icon).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.tick_icon).setVisibility(View.GONE);

        // Unselectable contacts are drawn at 60% opacity. Their subtitle is replaced by a fixed
        // message for the current mode, which overrides the email or phone set above.
        if(!contact.canSelect()){
            view.setAlpha(0.6f);
            if(inviteContactsState==Constants.InviteContactsState.EMAIL)
                ((CustomTextView)view.findViewById(R.id.subtitle_label)).setText("no valid email address");
            else
                ((CustomTextView)view.findViewById(R.id.subtitle_label)).setText("No phone number info");
        }
    }

    public View getView(){
        return view;
    }
}
