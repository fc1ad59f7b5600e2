/*
 * Guide list built on BaseMessagesFragment: the constructor sets the layout and msgType "1",
 * createAdapter supplies the adapter, and messagesOf picks tblGuide out of each TicketMessage.
 */
package com.talvitix.chevrolet.fragments.main;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.ClubMessagesAdapter;
import com.talvitix.chevrolet.objects.Message;
import com.talvitix.chevrolet.objects.TicketMessage;

import java.util.List;

/**
 * The user's guides and updates; a tap opens the guide (msgType "1").
 */
public class MessagesFragment extends BaseMessagesFragment {

    public MessagesFragment() {
        layout = R.layout.messages;
        msgType = "1";
    }

    @Override
    ClubMessagesAdapter createAdapter() {
        return new ClubMessagesAdapter(mContext, R.layout.club_message_item);
    }

    @Override
    List<Message> messagesOf(TicketMessage ticketMessage) {
        return ticketMessage.tblGuide;
    }
}
