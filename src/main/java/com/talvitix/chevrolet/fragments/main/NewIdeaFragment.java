package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ReportFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.Suggestion;
import com.talvitix.chevrolet.utils.DialogHelper;

/**
 * Suggestion box: a subject and the idea, sent with the user's details from the report action
 * bar. It goes through sendSuggestion, not ServerManager.idea, which posts to smsVerification
 * and would store its answer as the access token.
 */
public class NewIdeaFragment extends BaseFragment implements ReportFragment {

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
        String message = messageEditText.getText().toString().trim();
        if (message.length() == 0) {
            messageEditText.setError(getString(R.string.field_required));
            return;
        }
        Suggestion suggestion = new Suggestion();
        suggestion.personalDetails = UserManager.getExistingUser();
        suggestion.SuggestionSubject = subjectEditText.getText().toString();
        suggestion.SuggestionMessage = message;

        displayDialog(R.string.loading);
        ServerManager.getInstance().sendSuggestion(suggestion, new HttpCallback() {
            @Override
            public void callback(int error, String message, String response) {
                hideDialog();
                if (error == 100) {
                    DialogHelper.getInstance().showAlertDialog(R.string.new_idea_sent_success);
                    if (isVisible()) {
                        getActivity().onBackPressed();
                    }
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
