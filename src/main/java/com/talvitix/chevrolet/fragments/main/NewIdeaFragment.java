package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.Suggestion;

/**
 * Suggestion box: a subject and the idea, sent with the user's details from the report action
 * bar. It goes through sendSuggestion, not ServerManager.idea, which posts to smsVerification
 * and would store its answer as the access token.
 */
public class NewIdeaFragment extends BaseReportFragment {

    EditText subjectEditText, messageEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_idea, container, false);
        displayReportActionbar(R.string.new_idea_title);

        subjectEditText = findViewById(R.id.subjectEditText);
        messageEditText = findViewById(R.id.messageEditText);
        return rootView;
    }

    @Override
    public void sendReport() {
        String message = required(messageEditText);
        if (message == null)
            return;
        Suggestion suggestion = new Suggestion();
        suggestion.personalDetails = UserManager.getExistingUser();
        suggestion.SuggestionSubject = subjectEditText.getText().toString();
        suggestion.SuggestionMessage = message;

        ServerManager.getInstance().sendSuggestion(suggestion, sendCallback(R.string.new_idea_sent_success));
    }
}
