/*
 * Loads the default car's users from the server, keeps those of user type 11 in an array padded
 * with an invisible placeholder at each end, and shows them in a horizontal paged list. The item
 * the list settles on is copied into the name and phone fields by updateData, which also picks the
 * action buttons from its status. Save, accept, reject and delete each send one request and, on
 * success, call getCarUsers again, which rebuilds the array, adapter and scroll position. A
 * manage_driver argument chooses between a standalone screen and a step of the new-account flow.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.adapters.DriversAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.DriverObject;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;

public class AddDriverFragment extends BaseFragment {

    RelativeLayout continueRelativeLayout;
    Context mContext;
    RelativeLayout saveDriverRelativeLayout;
    EditText privateNameEditText, familyNameEditText, mobilePhoneEditText;
    TextView carTextView;
    LinearLayout acceptRejectLinearLayout;
    RelativeLayout deleteDriverRelativeLayout, rejectRelativeLayout, acceptRelativeLayout, nextButton, addDriverRelativeLayout;
    LinearLayout deleteOrSaveLinearLayout;
    RelativeLayout mBackRelativeLayout;
    /**
     * Index into mDriverObjectArray of the item shown in the form; set only by updateData and read
     * by the save and invitation handlers.
     */
    int mCurrentArrayIndex;
    /**
     * Default car id as a string, set by getCarUsers before its request and parsed with
     * Integer.parseInt for each later request, which throws NumberFormatException if it is not a
     * plain integer.
     */
    String mCarID;
    /**
     * True when opened with manage_driver; the back handling, the back button and the next
     * button's visibility all branch on it.
     */
    boolean mIsManageDriver = false;
    /**
     * Null until the first load with status 100; the add handler does nothing until then, and the
     * save and invitation buttons only show once an item of it is bound.
     */
    DriverObject[] mDriverObjectArray;
    private RecyclerView mDriversRecyclerView;
    DriversAdapter mDriverAdapter;
    LinearLayoutManager mRecylerViewLayoutManager;
    /**
     * PagerSnapHelper created in initRecyclerView; scrollToPosition also uses it to measure how
     * far to move so the target item lines up as a fling would leave it.
     */
    SnapHelper mSnapHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.drivers, container, false);
        mContext = getActivity();

        // initData must run first, since initView reads mIsManageDriver to decide the back and
        // next behaviour.
        initData();
        initView();
        return rootView;
    }

    private void initData() {
        if (getArguments() != null) {
            // Defaults to false when the key is absent; without arguments the field keeps its
            // false initial value, which means the new-account flow.
            mIsManageDriver = getArguments().getBoolean("manage_driver", false);
        }
    }


    private void initView() {
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A management screen closes its whole activity; in the new-account flow only this
                // fragment is popped, returning to the previous step.
                if (mIsManageDriver) {
                    getActivity().finish();
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

            }
        });


        nextButton = (RelativeLayout) findViewById(R.id.nextButton);
        // In management mode there is no next step, so the button is hidden and gets no listener.
        if (mIsManageDriver) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        if(  mIsManageDriver) {
                            getActivity().finish();
                        } else {
                            // Leaves the new-account flow for MainActivity;
                            // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top
                            // instead of stacking another, and the current activity is then
                            // finished.
                            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainIntent);
                            getActivity().finish();
                        }

                }
            });
        }


        privateNameEditText = (EditText) findViewById(R.id.privateNameEditText);
        familyNameEditText = (EditText) findViewById(R.id.familyNameEditText);
        mobilePhoneEditText = (EditText) findViewById(R.id.mobilePhoneEditText);

        carTextView = (TextView) findViewById(R.id.carTextView);
        // The car label here and mCarID in getCarUsers both come from the default car of the
        // cached init data.
        InitResponse initResponse = SharedData.getInstance().getObject("initData",
                InitResponse.class);

        carTextView.setText(initResponse.getDefaultCar().ManufacturerBrand + " "
                + initResponse.getDefaultCar().Model);

        acceptRejectLinearLayout = (LinearLayout) findViewById(R.id.acceptRejectLinearLayout);
        deleteOrSaveLinearLayout = (LinearLayout) findViewById(R.id.deleteOrSaveLinearLayout);

        // invitation actions: 21 accept, 22 reject, 23 delete
        acceptRelativeLayout = (RelativeLayout) findViewById(R.id.acceptRelativeLayout);
        // Each invitation button acts on the driver bound by the last updateData call, through
        // mCurrentArrayIndex.
        acceptRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteStatus(mDriverObjectArray[mCurrentArrayIndex].userID, 21);
            }
        });

        rejectRelativeLayout = (RelativeLayout) findViewById(R.id.rejectRelativeLayout);
        rejectRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteStatus(mDriverObjectArray[mCurrentArrayIndex].userID, 22);
            }
        });

        deleteDriverRelativeLayout = (RelativeLayout) findViewById(R.id.deleteDriverRelativeLayout);
        deleteDriverRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteStatus(mDriverObjectArray[mCurrentArrayIndex].userID, 23);

            }
        });

        saveDriverRelativeLayout = (RelativeLayout) findViewById(R.id.saveDriverRelativeLayout);
        saveDriverRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userType;

                // An item already accepted (status 21) is saved with type 21; any other status,
                // including a new item of status 25, is saved with type 11, the type that
                // getCarUsers keeps.
                if (mDriverObjectArray[mCurrentArrayIndex].userStatus != 21) {
                    userType = 11;
                } else {
                    userType = 21;
                }
                inviteDriver(userType);
            }
        });

        addDriverRelativeLayout = (RelativeLayout) findViewById(R.id.addDriverRelativeLayout);
        addDriverRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to add to before a completed load.
                if (mDriverObjectArray == null)
                    return;
                // addNewItems already binds the new item to the form; the adapter is then rebuilt
                // on the longer array and the list moves to its last position, the trailing
                // placeholder.
                addNewItems();
                updateRecycleView();
                scrollToPosition(mDriverObjectArray.length - 1);
            }
        });

        mDriversRecyclerView = (RecyclerView) findViewById(R.id.driversRecyclerView);
        // Starts the first load; until it succeeds mDriverObjectArray stays null and no adapter is
        // set.
        getCarUsers();
    }

    @Override
    public boolean back() {
        // Returning true after finishing the activity marks the back press handled; in the
        // new-account flow false leaves it to the caller.
        if(  mIsManageDriver) {
            getActivity().finish();
            return true;
        }
        return false;

    }

    private void getCarUsers() {
        // The dialog is hidden first thing in the callback, whatever the status, so every path
        // through the response closes it.
        DialogHelper.getInstance().showProgressDialog();

        // Stored in a field so that inviteStatus and inviteDriver send the same car id the list
        // was loaded for.
        mCarID = SharedData.getInstance().getObject("initData",
                InitResponse.class).getDefaultCar().Id;
        ServerManager.getInstance().getCarUsers(Integer.parseInt(mCarID), new HttpCallback() {
            @Override
            public void callback(int statusCode, String statusDescription, String response) {
                DialogHelper.getInstance().hideDialog();

                if (statusCode == Constants.ServerCodes.SUCCESS) {
                    DriverObject[] tempDriverObjectArray = SingletonGson
                            .getInstance().fromJson(
                                    response, DriverObject[].class);

                    // Two passes: the first counts matching users to size the array exactly, the
                    // second copies them in server order. Example: types 11, 21, 11 give a length
                    // of 2 holding the first and third users.
                    int length = 0;

                    // only users of type 11 are listed as drivers
                    for (int i = 0; i < tempDriverObjectArray.length; i++) {

                        if (tempDriverObjectArray[i].userType == 11) {
                            length++;
                        }
                    }

                    mDriverObjectArray = new DriverObject[length];
                    int index = 0;
                    for (int i = 0; i < tempDriverObjectArray.length; i++) {

                        if (tempDriverObjectArray[i].userType == 11) {
                            mDriverObjectArray[index] = tempDriverObjectArray[i];
                            index++;
                        }
                    }

                    // Padding comes before the adapter is built, so adapter position p is array
                    // index p. The list scrolls to position 1, the first real driver, or the
                    // trailing placeholder when there are none, and the form is bound to the last
                    // index, the trailing placeholder, so the action groups stay hidden until a
                    // scroll comes to rest.
                    addFirstAndLastInvisibleItems();
                    initRecyclerView(true);
                    updateRecycleView();
                    scrollToPosition(1);
                    updateData(mDriverObjectArray.length - 1);
                } else {
                    // Any status other than success shows the error dialog and leaves the previous
                    // array and adapter as they were.
                    displayErrorDialog();
                }
            }
        });
    }


    /**
     * Sends an invitation action code for one user of the current car; on success the list is
     * reloaded rather than patched locally, so the status shown comes from the server.
     */
    private void inviteStatus(int userID, int invitationAction) {
        DialogHelper.getInstance().showProgressDialog();
        ServerManager.getInstance().inviteStatus(userID, Integer.parseInt(mCarID), invitationAction, new HttpCallback() {
            @Override
            public void callback(int statusCode, String statusDescription, String response) {
                DialogHelper.getInstance().hideDialog();

                if (statusCode == Constants.ServerCodes.SUCCESS) {
                    getCarUsers();

                } else {
                    // On failure the list is not reloaded and the form keeps its current content.
                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                }
            }
        });
    }

    /**
     * Checks first name, family name and phone in that order and stops at the first empty one with
     * its toast, so at most one toast appears per tap. Text is sent as typed with no trimming, so
     * a field holding only spaces passes the check.
     */
    private void inviteDriver(int userType) {
        String name = privateNameEditText.getText().toString();
        if (name.length() == 0) {
            Toast.makeText(
                    getActivity(),
                    R.string.fill_first_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String familyName = familyNameEditText.getText().toString();
        if (familyName.length() == 0) {
            Toast.makeText(
                    getActivity(),
                    R.string.fill_last_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = mobilePhoneEditText.getText().toString();
        if (mobile.length() == 0) {
            Toast.makeText(
                    getActivity(),
                    R.string.fill_phone_number,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        DialogHelper.getInstance().showProgressDialog();
        // Success reloads the list, replacing any unsaved status 25 item with whatever the server
        // now returns.
        ServerManager.getInstance().invite(mobile, name, familyName, userType, Integer.parseInt(mCarID), null, new HttpCallback() {
            @Override
            public void callback(int statusCode, String statusDescription, String response) {
                DialogHelper.getInstance().hideDialog();

                if (statusCode == Constants.ServerCodes.SUCCESS) {

                    getCarUsers();

                } else {
                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");

                }
            }
        });

    }

    /**
     * Binds index i to the form and records it as current; i outside the array throws
     * ArrayIndexOutOfBoundsException. Status picks the buttons: 20 shows the accept/reject group,
     * 22 shows it too and hides delete, 25 shows the delete/save group with delete hidden, 30
     * hides both groups, and any other status, such as 21, shows delete/save with delete. The 22
     * and 30 branches leave the save button as an earlier call set it.
     */
    private void updateData(int i) {

        mCurrentArrayIndex = i;
        privateNameEditText.setText(mDriverObjectArray[i].firstName);
        familyNameEditText.setText(mDriverObjectArray[i].lastName);
        mobilePhoneEditText.setText(mDriverObjectArray[i].PhoneNumber);

        if (mDriverObjectArray[i].userStatus == 20) {
            // is waiting

            deleteOrSaveLinearLayout.setVisibility(View.GONE);
            acceptRejectLinearLayout.setVisibility(View.VISIBLE);
            deleteDriverRelativeLayout.setVisibility(View.VISIBLE);
            saveDriverRelativeLayout.setVisibility(View.VISIBLE);
        } else if (mDriverObjectArray[i].userStatus == 22) {
            acceptRejectLinearLayout.setVisibility(View.VISIBLE);
            deleteOrSaveLinearLayout.setVisibility(View.GONE);
            deleteDriverRelativeLayout.setVisibility(View.GONE);

        } else if (mDriverObjectArray[i].userStatus == 25) {
            // newly added, not yet saved
            acceptRejectLinearLayout.setVisibility(View.GONE);
            deleteOrSaveLinearLayout.setVisibility(View.VISIBLE);
            deleteDriverRelativeLayout.setVisibility(View.GONE);
            saveDriverRelativeLayout.setVisibility(View.VISIBLE);
        } else if (mDriverObjectArray[i].userStatus == 30) {
            // invisible placeholder item
            acceptRejectLinearLayout.setVisibility(View.GONE);
            deleteOrSaveLinearLayout.setVisibility(View.GONE);
            deleteDriverRelativeLayout.setVisibility(View.GONE);

        } else {
            acceptRejectLinearLayout.setVisibility(View.GONE);
            deleteOrSaveLinearLayout.setVisibility(View.VISIBLE);
            deleteDriverRelativeLayout.setVisibility(View.VISIBLE);
            saveDriverRelativeLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Wraps n drivers in a new array of length n + 2 with a status 30 placeholder at index 0 and
     * at index n + 1, so driver k moves to k + 1; three drivers give length 5 with drivers at 1 to
     * 3. With the scroll handler's first-visible-plus-one rule, the leading placeholder is what
     * lets index 1 become current.
     */
    private void addFirstAndLastInvisibleItems() {
        int len = mDriverObjectArray.length;
        DriverObject[] driverObjectWithSpaceArray = new DriverObject[len + 2];
        int i;

        driverObjectWithSpaceArray[0] =  new DriverObject();
        driverObjectWithSpaceArray[0].userStatus = 30;

        for (i = 0; i < len; ++ i) {
            driverObjectWithSpaceArray[ i + 1] = mDriverObjectArray[ i];
        }
        driverObjectWithSpaceArray[len + 1] =  new DriverObject();
        driverObjectWithSpaceArray[len + 1].userStatus = 30;


        mDriverObjectArray =  driverObjectWithSpaceArray;
    }

    /**
     * Grows the array by one while keeping the trailing placeholder last: items 0 to len - 2 are
     * copied, a status 25 item goes to len - 1 and the old last item moves to len. Example: P, A,
     * B, P (len 4) becomes P, A, B, new, P, and index 3 is bound to the form. Needs at least one
     * item, which a completed load always provides.
     */
    private void addNewItems() {
        int len = mDriverObjectArray.length;
        DriverObject[] driverObjectNewPlusOne = new DriverObject[len + 1];
        int i;

        for (i = 0; i < (len - 1); ++ i) {
            driverObjectNewPlusOne[ i] = mDriverObjectArray[i];
        }
        // new item goes before the trailing placeholder
        driverObjectNewPlusOne[len - 1] =  new DriverObject();

        driverObjectNewPlusOne[len - 1].userStatus = 25;

        driverObjectNewPlusOne[len] = mDriverObjectArray[len - 1];
        mDriverObjectArray =  driverObjectNewPlusOne;
        updateData(len - 1);

    }

    /**
     * Sets up a horizontal layout manager and a paged snap helper; it runs after every successful
     * load, so the same view is configured again each time.
     */
    private void initRecyclerView(boolean showProgress) {
        mDriversRecyclerView = (RecyclerView) findViewById(R.id.driversRecyclerView);
        mRecylerViewLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mDriversRecyclerView.setLayoutManager(mRecylerViewLayoutManager);

        // attachToRecyclerView throws IllegalStateException if the view already has an
        // OnFlingListener, which the helper from a previous load leaves in place, so it is cleared
        // first.
        mDriversRecyclerView.setOnFlingListener(null);
        mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(mDriversRecyclerView);

        mDriversRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The form is rebound only when scrolling stops, to the item after the first
                // visible position; for example with the leading placeholder first visible, index
                // 1, the first driver, is shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisiblePosition = mRecylerViewLayoutManager.findFirstVisibleItemPosition();
                    updateData(firstVisiblePosition + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }

    @Override
    public void setHeaderTitle(String headerDescription) {
    }

    private void updateRecycleView() {
        // A new adapter over the current array replaces the old one on each call instead of
        // notifying changes, so adapter positions match array indices after every rebuild.
        mDriverAdapter = new DriversAdapter(mContext, mDriverObjectArray, this);
        mDriversRecyclerView.setAdapter(mDriverAdapter);
    }

    /**
     * Jumps to the position without animation, then smooth-scrolls by the snap distance so the
     * item lines up as the snap helper would place it; if the item is not laid out by then,
     * nothing more happens.
     */
    private void scrollToPosition(final int position) {
        mRecylerViewLayoutManager.scrollToPosition(position);
        // findViewByPosition returns null until the layout requested by scrollToPosition has run,
        // so the measuring waits for the posted runnable.
        getView().post(new Runnable() {
            @Override
            public void run() {
                View snapView = mRecylerViewLayoutManager.findViewByPosition(position);
                if (snapView == null)
                    return;
                int[] snapDistance = mSnapHelper.calculateDistanceToFinalSnap(mRecylerViewLayoutManager, snapView);
                if (snapDistance[0] != 0 || snapDistance[1] != 0) {
                    mDriversRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
                }
            }
        });
    }

    private boolean hasStarted = false;

}
