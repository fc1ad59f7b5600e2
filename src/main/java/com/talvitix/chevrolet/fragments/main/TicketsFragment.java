/*
 * Lists the user's tickets and opens one on tap. onCreateView attaches a TicketsAdapter backed by
 * mTickets and then calls getTickets. On success the callback ignores the response text and reads
 * the TicketMessage held by the application object. It copies that message's tickets into mTickets
 * and notifies the adapter. A tapped row passes its Ticket as the parcelable "ticket" to the
 * ticket screen.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.Ticket;
import com.talvitix.chevrolet.objects.TicketMessage;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's tickets, from the MessageTicket answer that HttpRequestTask keeps in the
 * application. A tap opens the ticket (33).
 */
public class TicketsFragment extends BaseFragment {

    Context mContext;
    ListView mTicketsListView;
    TextView mNoTicketsTextView;
    RelativeLayout mBackRelativeLayout;
    /**
     * The adapter is built on this same list object, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    List<Ticket> mTickets = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tickets, container, false);
        mContext = getActivity();

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNoTicketsTextView = (TextView) findViewById(R.id.noTicketsTextView);
        mTicketsListView = (ListView) findViewById(R.id.ticketsListView);
        mTicketsListView.setAdapter(new TicketsAdapter());
        mTicketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes mTickets directly, since the list view has no header rows.
                bundle.putParcelable("ticket", mTickets.get(position));
                displayFragment(Constants.FragmentTypes.TICKET, bundle);
            }
        });

        getTickets();
        return rootView;
    }

    private void getTickets() {
        DialogHelper.getInstance().showProgressDialog();
        ServerManager.getInstance().getMessageAndTicket(new HttpCallback() {
            @Override
            public void callback(int resCode, String message, String response) {
                DialogHelper.getInstance().hideDialog();
                if (resCode == Constants.ServerCodes.SUCCESS) {
                    // The tickets come from the application's stored answer rather than from the
                    // response argument, so this relies on that answer being stored before the
                    // callback runs.
                    TicketMessage ticketMessage = ((CarLeasingApplication) mContext.getApplicationContext()).getTicketMessageResponse();
                    mTickets.clear();
                    // A missing message or ticket table leaves the list empty, and the line below
                    // then shows the "no tickets" text.
                    if (ticketMessage != null && ticketMessage.tblTicket != null) {
                        mTickets.addAll(ticketMessage.tblTicket);
                    }
                    ((TicketsAdapter) mTicketsListView.getAdapter()).notifyDataSetChanged();
                    mNoTicketsTextView.setVisibility(mTickets.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    DialogHelper.getInstance().showAlertDialog(message);
                }
            }
        });
    }

    /**
     * One row a ticket: its kind (icon and title by IconFromApp, as the ticket screen groups them),
     * date and number, and status.
     */
    private class TicketsAdapter extends ArrayAdapter<Ticket> {

        TicketsAdapter() {
            super(mContext, R.layout.ticket_item, mTickets);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled row is reused and only filled again; a new row is inflated only when none
            // is passed in.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.ticket_item, parent, false);
            }
            Ticket ticket = getItem(position);
            ImageView ticketImageView = (ImageView) v.findViewById(R.id.ticketImageView);
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            TextView dateTextView = (TextView) v.findViewById(R.id.dateTextView);
            TextView statusTextView = (TextView) v.findViewById(R.id.statusTextView);

            // IconFromApp must hold an integer string, because parseInt throws otherwise. Exact
            // values are tested first: 10 is an SOS call, 15 an accident call, 150 or more garage
            // service, and anything else, for example 20 or 149, road service.
            int iconFromApp = Integer.parseInt(ticket.IconFromApp);
            if (iconFromApp == 10) {
                titleTextView.setText(R.string.sos_call);
                ticketImageView.setImageResource(R.drawable.ic_call_small);
            } else if (iconFromApp == 15) {
                titleTextView.setText(R.string.accident_call);
                ticketImageView.setImageResource(R.drawable.ic_car_small);
            } else if (iconFromApp >= 150) {
                titleTextView.setText(R.string.garage_service);
                ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
            } else {
                titleTextView.setText(R.string.road_service);
                ticketImageView.setImageResource(R.drawable.ic_car_small);
            }

            // The date stays empty when client_time is null or cannot be parsed. The row then
            // reads, for example, " | <call number label> 1234".
            String dateString = "";
            if (ticket.client_time != null) {
                try {
                    dateString = DateUtils.getDisplayedDateFromISODate(ticket.client_time);
                } catch (ParseException e) {
                    // an unparsable date is shown as empty text
                }
            }
            dateTextView.setText(dateString + " | " + getString(R.string.call_number) + " " + ticket.Id);

            // The status is compared as a string: "3" is closed, "2" is in process, and anything
            // else, including null, shows as open. Calling equals on the literal keeps a null
            // status from throwing.
            if ("3".equals(ticket.Ticket_Status)) {
                statusTextView.setText(R.string.ticket_closed);
            } else if ("2".equals(ticket.Ticket_Status)) {
                statusTextView.setText(R.string.ticket_process);
            } else {
                statusTextView.setText(R.string.ticket_status_open);
            }
            return v;
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
