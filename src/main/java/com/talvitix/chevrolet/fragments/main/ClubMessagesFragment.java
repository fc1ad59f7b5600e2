package com.talvitix.chevrolet.fragments.main;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.ClubMessagesAdapter;
import com.talvitix.chevrolet.objects.Message;
import com.talvitix.chevrolet.objects.TicketMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's club messages (deals, car, system and important notices); a tap opens the message
 * (msgType "3"). The adapter shows mMessages.
 */
public class ClubMessagesFragment extends BaseMessagesFragment {

    List<Message> mMessages = new ArrayList<>();

    public ClubMessagesFragment() {
        layout = R.layout.club_messages;
        msgType = "3";
    }

    @Override
    ClubMessagesAdapter createAdapter() {
        return new ClubMessagesAdapter(mContext, R.layout.club_message_item, mMessages, this);
    }

    @Override
    List<Message> messagesOf(TicketMessage ticketMessage) {
        return ticketMessage.tblClubMessage;
    }
}
