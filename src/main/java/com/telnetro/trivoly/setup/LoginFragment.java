/*
 * Login step of setup. The host activity's footer button calls onButtonClicked. That checks the
 * network, validates the fields, encodes the password, disables the form and sends an asynchronous
 * AuthApi login call. The Retrofit callbacks enable the form again. They then either report the
 * credentials to the host through LoginListener.onLoggedIn or show a toast chosen from the
 * server's error code or the network state. Links for a forgotten password and for creating an
 * account go to a web page and to the host's register step.
 */
package com.telnetro.trivoly.setup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

public class LoginFragment extends SetupFragment implements View.OnClickListener {
    /**
     * Injected in onCreate by LoginFragment_MembersInjector.
     */
    AuthApi accountApi;

    EditText emailField;
    EditText passwordField;

    LoginListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement LoginListener; the cast throws otherwise.
        mListener = (LoginListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrivolyApplication application = (TrivolyApplication) getActivity().getApplication();
        application.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailField = (EditText) view.findViewById(R.id.email);
        passwordField = (EditText) view.findViewById(R.id.password);

        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        view.findViewById(R.id.create_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the forgot-password and create-account links use this listener; the login button is
        // the host's footer button.
        switch (view.getId()) {
            case R.id.forgot_password:
                openForgotPasswordPage();
                break;
            case R.id.create_account:
                onCreateAccountClicked();
                break;
        }
    }

    @Override
    void onButtonClicked(View view) {
        // Called by SetupActivity when its footer button is pressed while this fragment is
        // current.
        submitLogin();
    }

    private void openForgotPasswordPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/en/forgotpassword.php")));
    }

    private void showLoginError(int errorCode, String errorMessage) {
        String toastMessage;

        // Code 102 maps to the localised invalid-user text; any other code shows the server's
        // message as it is.
        switch (errorCode) {
            case 102:
                toastMessage = getString(R.string.invalid_user);
                break;
            default:
                toastMessage = errorMessage;
        }

        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    private void performLogin(final String email, final String password) {
        // The call is enqueued, not run in place, and Retrofit on Android delivers both callbacks
        // on the main thread.
        Call<ApiResponse> loginCall = accountApi.login(email, password);

        loginCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The user has left this step: there is no screen left to answer on.
                if (getActivity() == null) return;
                setFormEnabled(true);

                if (response.isSuccessful()) {
                    ApiResponse apiResponse = response.body();

                    // Only the exact status string "success" counts as a login; any other status
                    // goes to showLoginError with the response's code and message.
                    if (apiResponse.status.equals("success")) {
                        // Successfully logged in!
                        Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();
                        notifyLoggedIn(email, password);
                    } else {
                        showLoginError(apiResponse.code, apiResponse.errorMessage);
                    }
                } else {
                    Log.e("LoginFragment", "Response not successful while login");
                    showNetworkOrLoginError();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (getActivity() == null) return;
                Log.e("LoginFragment", "RetrofitError onLogin: ", t);
                setFormEnabled(true);
                showNetworkOrLoginError();
            }
        });
    }

    /**
     * Locks or unlocks both fields and, through the listener, the host's footer button, so the
     * same request can't be sent twice.
     */
    private void setFormEnabled(boolean enabled) {
        emailField.setEnabled(enabled);
        passwordField.setEnabled(enabled);

        if (mListener != null) {
            mListener.setLoginEnabled(enabled);
        }
    }

    private void onCreateAccountClicked() {
        if (mListener != null) {
            mListener.onRegisterRequested();
        }
    }

    final void notifyLoggedIn(String email, String password) {
        if (mListener != null) {
            mListener.onLoggedIn(email, password);
        }
    }

    private void submitLogin() {
        // With no network the request is never built, and the form stays enabled.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.setup_network_error, Toast.LENGTH_SHORT).show();
        } else if (validateInput()) {
            String email = emailField.getText().toString();
            // The password is sent, and later passed to the listener, in the form returned by
            // PasswordEncryptor, not as typed.
            String password = PasswordEncryptor.encryptToBase64(passwordField.getText().toString());
            setFormEnabled(false);
            performLogin(email, password);
        }
    }

    final void showNetworkOrLoginError() {
        // The network is checked again at failure time: if it is up, the general login error is
        // shown, otherwise the network error.
        int errorMessage = NetworkUtil.isNetworkAvailable(getActivity())
                ? R.string.setup_login_general_error
                : R.string.setup_network_error;

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private boolean validateInput() {
        boolean emailEmpty = emailField.getText().toString().isEmpty();
        boolean emailCorrect = Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches();
        boolean passwordEmpty = passwordField.getText().toString().isEmpty();

        // All three checks run first, so each bad field gets its error mark in one pass.
        boolean valid = !emailEmpty && emailCorrect && !passwordEmpty;

        // An empty email reports only "Email is empty"; the format message appears only for a
        // non-empty email. For example, empty email and empty password mark both fields and return
        // false.
        if (emailEmpty) {
            emailField.setError("Email is empty");
        } else if (!emailCorrect) {
            emailField.setError("Email is not valid");
        }
        if (passwordEmpty) {
            passwordField.setError("Password is empty");
        }

        return valid;
    }
}
