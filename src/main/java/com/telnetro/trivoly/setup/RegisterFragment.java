/*
 * The registration step of setup checks connectivity, validates the four fields, hashes the
 * password with PasswordEncryptor and sends AuthApi.register asynchronously while the fields are
 * disabled. When the response status is "success", it passes the email and the hashed password to
 * the host activity through SetupListener. Server errors, HTTP errors and network failures each
 * end in a toast. The footer button reaches submitRegistration through onButtonClicked.
 */
package com.telnetro.trivoly.setup;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.telnetro.trivoly.NetworkUtil;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.settings.ApiResponse;
import com.telnetro.trivoly.settings.AuthApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account form of the setup screen: creates the account through AuthApi.register and then hands
 * the email and the password, in the form login sends it, to the activity.
 */
public class RegisterFragment extends SetupFragment implements View.OnClickListener {
    /**
     * Set by the component's inject call in onCreate, so it is null before then.
     */
    AuthApi accountApi;

    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText passwordField;

    /**
     * Holds the host activity, cast in onAttach; a host that does not implement SetupListener
     * makes that cast throw ClassCastException.
     */
    SetupListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (SetupListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrivolyApplication application = (TrivolyApplication) getActivity().getApplication();
        application.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameField = (EditText) view.findViewById(R.id.first_name);
        lastNameField = (EditText) view.findViewById(R.id.last_name);
        emailField = (EditText) view.findViewById(R.id.email);
        passwordField = (EditText) view.findViewById(R.id.password);

        view.findViewById(R.id.go_to_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the go-to-login link is registered with this listener; the footer button arrives
        // through onButtonClicked instead.
        if (view.getId() == R.id.go_to_login && mListener != null) {
            mListener.onGoToLogin();
        }
    }

    @Override
    void onButtonClicked(View view) {
        submitRegistration();
    }

    private void submitRegistration() {
        // Connectivity is checked first, so an offline user gets the network toast and no field
        // errors.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.setup_network_error, Toast.LENGTH_SHORT).show();
        } else if (validateInput()) {
            String email = emailField.getText().toString();
            // This Base64 SHA-256 form is both sent to register and passed later to onRegistered,
            // matching what login sends.
            String password = PasswordEncryptor.encryptToBase64(passwordField.getText().toString());
            setFormEnabled(false);
            performRegistration(firstNameField.getText().toString(), lastNameField.getText().toString(), email, password);
        }
    }

    private void performRegistration(String firstName, String lastName, final String email, final String password) {
        // enqueue runs the request off the main thread. With ApiModule's Retrofit, onResponse and
        // onFailure are posted to the main thread, so they may touch views.
        accountApi.register(firstName, lastName, email, password).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The user has left this step: there is no screen left to answer on.
                if (getActivity() == null) return;
                // The fields are re-enabled before the status is checked, so every outcome that
                // gets past the activity guard leaves the form editable.
                setFormEnabled(true);

                if (response.isSuccessful()) {
                    ApiResponse apiResponse = response.body();

                    // A 2xx reply can still report failure in its body: only a status of exactly
                    // "success" counts, and any other status shows the server's errorMessage.
                    if ("success".equals(apiResponse.status)) {
                        Toast.makeText(getActivity(), R.string.register_success, Toast.LENGTH_SHORT).show();
                        if (mListener != null) {
                            mListener.onRegistered(email, password);
                        }
                    } else {
                        Toast.makeText(getActivity(), apiResponse.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("RegisterFragment", "Response not successful while registering");
                    showNetworkOrRegisterError();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (getActivity() == null) return;
                Log.e("RegisterFragment", "RetrofitError onRegister: ", t);
                setFormEnabled(true);
                showNetworkOrRegisterError();
            }
        });
    }

    private void setFormEnabled(boolean enabled) {
        firstNameField.setEnabled(enabled);
        lastNameField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
    }

    private void showNetworkOrRegisterError() {
        // Rechecks connectivity when the error happens: the general error is shown while the
        // device is still online, and the network error once the connection is gone.
        int errorMessage = NetworkUtil.isNetworkAvailable(getActivity())
                ? R.string.setup_login_general_error
                : R.string.setup_network_error;

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private boolean validateInput() {
        boolean valid = true;

        // Every empty field gets its own error and the loop does not stop early, so all missing
        // fields are marked at once.
        for (EditText field : new EditText[]{firstNameField, lastNameField, emailField, passwordField}) {
            if (field.getText().toString().isEmpty()) {
                field.setError(getString(R.string.field_required));
                valid = false;
            }
        }
        // The format is checked only for a non-empty email, so an empty email shows only the
        // required error; "ann@", for example, is non-empty but fails the pattern.
        if (!emailField.getText().toString().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
            emailField.setError(getString(R.string.invalid_email));
            valid = false;
        }

        return valid;
    }
}
