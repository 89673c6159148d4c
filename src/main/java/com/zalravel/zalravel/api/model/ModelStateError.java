/*
 * Parses an HTTP error body once in the constructor and keeps its ModelState object, and each
 * getter joins the messages listed for one field into a single string. If the body cannot be read
 * or has no ModelState object, modelState stays null and every getter returns an empty string.
 */
package com.zalravel.zalravel.api.model;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class which parses the ModelState from HTTP Error Response Body
 */
public class ModelStateError {

    private JSONObject modelState;

    public ModelStateError(ResponseBody errorResponseBody){
        try {
            // string() consumes the response body, so the same body cannot be parsed again by
            // another ModelStateError or by the caller.
            JSONObject errorResponse = new JSONObject(errorResponseBody.string());
            this.modelState = errorResponse.getJSONObject("ModelState");
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    public String getModelEmail(){
        String strEmail= "";
        if (modelState == null) {
            return strEmail;
        }
        try {
            JSONArray email = modelState.getJSONArray("model.Email");
            // Each message is followed by a space, so messages "a" and "b" give "a b " with a
            // trailing space. A missing key throws before the loop, and that exception is printed
            // and leaves the empty string.
            for (int i=0; i < email.length(); i++){
                strEmail += email.getString(i) + " ";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strEmail;
    }

    public String getModelNewPassword(){
        String strPassword = "";
        if (modelState == null) {
            return strPassword;
        }
        try {
            JSONArray newPassword = modelState.getJSONArray("model.NewPassword");
            for (int i=0; i < newPassword.length(); i++){
                strPassword += newPassword.getString(i) + " ";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strPassword;
    }

    public String getModelConfirmPassword(){
        String strConfirmPassword = "";
        if (modelState == null) {
            return strConfirmPassword;
        }
        try {
            JSONArray confirmPassword = modelState.getJSONArray("model.ConfirmPassword");
            for (int i=0; i < confirmPassword.length(); i++){
                strConfirmPassword += confirmPassword.getString(i) + " ";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strConfirmPassword;
    }

}
