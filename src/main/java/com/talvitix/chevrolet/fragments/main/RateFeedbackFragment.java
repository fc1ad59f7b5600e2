package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.utils.Constants;

/**
 * First feedback screen of a closed ticket. It shows the ticket's questions from its arguments
 * and passes the answers on to the last step (32), which sends them with a comment. The answers
 * sent are those feedbackCall carries: question 1 as text, questions 2 and 3 as ratings and
 * question 6 as yes/no (FeedbackData's Answer_1_text, Rating1, Rating2 and Rating6).
 */
public class RateFeedbackFragment extends BaseFragment {

    String mTicketId;
    EditText mAnswer1EditText;
    RatingBar mRating1RatingBar, mRating2RatingBar;
    CheckBox mToggle1CheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket_feedback, container, false);

        // Opened without a bundle (id 21 alone) the questions keep the layout's texts.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        mTicketId = arguments.getString("ticketId");

        setQuestion((TextView) findViewById(R.id.question1TextView), arguments.getString("question1"));
        setQuestion((TextView) findViewById(R.id.question2TextView), arguments.getString("question2"));
        setQuestion((TextView) findViewById(R.id.question3TextView), arguments.getString("question3"));
        setQuestion((TextView) findViewById(R.id.question6TextView), arguments.getString("question6"));

        mAnswer1EditText = (EditText) findViewById(R.id.answer1EditText);
        mRating1RatingBar = (RatingBar) findViewById(R.id.rating1RatingBar);
        mRating2RatingBar = (RatingBar) findViewById(R.id.rating2RatingBar);
        mToggle1CheckBox = (CheckBox) findViewById(R.id.toggle1CheckBox);

        RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        RelativeLayout nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextButton);
        nextRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ticketId", mTicketId);
                bundle.putString("answer1", mAnswer1EditText.getText().toString());
                bundle.putInt("rating1", (int) mRating1RatingBar.getRating());
                bundle.putInt("rating2", (int) mRating2RatingBar.getRating());
                bundle.putBoolean("toggle1", mToggle1CheckBox.isChecked());
                hideSoftKeyboard(mAnswer1EditText);
                // As the ticket screen does before opening this one, this screen leaves the back
                // stack first, so the last step returns to the screen below.
                getActivity().getSupportFragmentManager().popBackStack();
                displayFragment(Constants.FragmentTypes.TICKET_CLOSE_THANKS, bundle);
            }
        });
        return rootView;
    }

    private void setQuestion(TextView questionTextView, String question) {
        if (question != null && question.length() > 0) {
            questionTextView.setText(question);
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
