/*
 * Asks the player to protect the account with an email and password, or to keep playing without
 * doing so. onCreate inflates the layout and then wires the two buttons. The agree button checks
 * the trimmed inputs locally before calling M6_LoginRequest.ProtectAccount, and each outcome is
 * shown in a MessageDialog. A confirmed protection and the continue button both finish through
 * onSucessful with the user and session IDs read from the cached "GU_VN" entry, not the IDs
 * returned by the protect request.
 */
package vn.com.quadeno.corelogin.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IForceProtectAccountListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.utils.EmailValidator;
import com.quadeno.mb.sdk.R;

import org.json.JSONObject;

public class MTO_ForcePAActivity extends BaseSeaLogin2 {

    private int height = 0;

    private LinearLayout btnContinuetoPlay;

    private EditText etemail,etpass;
    
    private Button btnAgree;
    
    private EditText etconfirmpass ;
    
    private RelativeLayout layoutheader;

    private EmailValidator emailValidator;

    private IForceProtectAccountListener ForceProtectAccountlistener;

    /**
     * This must run after setContentView: until the layout is inflated, findViewById returns null,
     * and the setVisibility and listener calls below would then throw.
     */
    private void mappingresource()
    {
          btnContinuetoPlay = (LinearLayout) findViewById(R.id.btnContinueToPlay);
          etemail=(EditText) findViewById(R.id.etemail);
          etpass=(EditText) findViewById(R.id.etpassword);
          btnAgree=(Button)findViewById(R.id.btnAgree);
          etconfirmpass = (EditText) findViewById(R.id.etpasswordconfirm);

          layoutheader=(RelativeLayout) findViewById(R.id.layoutheader);
          layoutheader.setVisibility(View.VISIBLE);
          btnAgree.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  // Email and password must both be non-empty after trimming; otherwise the prompt
                  // dialog in the else branch is shown and no request is made. The confirmation
                  // field is not part of this first check.
                  if(!TextUtils.isEmpty(etemail.getText().toString().trim())&&!TextUtils.isEmpty(etpass.getText().toString().trim())) {
                      emailValidator=new EmailValidator();
                      // Checks run in this order, and only the first failing one is reported: a
                      // short password together with an invalid email gets the combined message,
                      // then password length, confirmation length, mismatch and email format. A
                      // password needs at least seven characters after trimming, so "abc123" (6)
                      // is rejected and "abc1234" (7) passes.
                      if(etpass.getText().toString().trim().length()<=6&&!emailValidator.validate(etemail.getText().toString().trim())) {
                          showDialog(getResources().getString(R.string.title_validate_email_pass_protect_account));
                      } else if(etpass.getText().toString().trim().length()<=6) {
                          showDialog(getResources().getString(R.string.title_validate_pass_protect_account));
                      } else if(etconfirmpass.getText().toString().trim().length()<=6) {
                          showDialog(getResources().getString(R.string.title_validate_pass_protect_account));
                      } else if(!etpass.getText().toString().trim().equals(etconfirmpass.getText().toString().trim())) {
                          showDialog(getResources().getString(R.string.title_validate_pass_ismatch_protect_account));
                      } else if(!emailValidator.validate(etemail.getText().toString().trim())) {
                          showDialog(getResources().getString(R.string.title_validate_email_protect_account));
                      } else {
                          // The trimmed values are sent, so leading or trailing spaces in the
                          // password are dropped, the same way they were dropped when compared
                          // above.
                          M6_LoginRequest.ProtectAccount(MTO_ForcePAActivity.this, etemail.getText().toString().trim(), etpass.getText().toString().trim(), new M6_MappingListener() {
                              @Override
                              public void onCancel(String userID, String sessionID) {

                                  // A cancellation only shows a notice; the screen stays open and
                                  // no login is completed.
                                  final MessageDialog d=new MessageDialog(MTO_ForcePAActivity.this, false, false);
                                  d.setText(getResources().getString(R.string.title_cancel_protect_account));
                                  d.onOKbtnClick(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          d.dismiss();
                                      }
                                  });
                                  d.show();
                              }

                              @Override
                              public void onError(String code, String message) {

                                  showMessage(MTO_ForcePAActivity.this, message, code);
                              }

                              @Override
                              public void onResult(String userID, String accountName, final String email, String sessionID) {
                                  final MessageDialog d=new MessageDialog(MTO_ForcePAActivity.this, false, false);
                                  // The email passed back by the request fills the placeholder in
                                  // the success message.
                                  d.setText(getResources().getString(R.string.protect_account_successfully,email));
                                  d.onOKbtnClick(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          d.dismiss();
                                          try
                                          {
                                              // After the user confirms, play continues with the
                                              // cached guest session rather than the userID and
                                              // sessionID passed to onResult; a missing or
                                              // malformed cache entry is reported with code -400.
                                              String data = M6_LoginRequest.get(MTO_ForcePAActivity.this, "GU_VN");
                                              JSONObject jsonObject = new JSONObject(data);
                                              String userIDguest = jsonObject.getString("UserID");
                                              String sessionIDguest = jsonObject.getString("SessionID");
                                              onSucessful(userIDguest, "", sessionIDguest, "GU_VN", "", "", "", "");
                                          }
                                          catch(Exception ex)
                                          {
                                              showMessage(MTO_ForcePAActivity.this, ex.getMessage(), "-400");
                                          }

                                      }
                                  });
                                  d.show();

                              }
                          });
                      }
                  } else {
                      final MessageDialog d = new MessageDialog(MTO_ForcePAActivity.this, false, false);
                      d.setText(getResources().getString(R.string.mto_mgs_enter_protect_acc));
                      d.onOKbtnClick(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              d.dismiss();
                          }
                      });
                      d.show();
                  }

              }
          });
          
          // continue with the cached guest session
          btnContinuetoPlay.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  try
                  {
                      // This is the same continuation as after a successful protection, reached
                      // without sending any request.
                      String data = M6_LoginRequest.get(MTO_ForcePAActivity.this, "GU_VN");
                      JSONObject jsonObject = new JSONObject(data);
                      String userIDguest = jsonObject.getString("UserID");
                      String sessionIDguest = jsonObject.getString("SessionID");
                      onSucessful(userIDguest, "", sessionIDguest, "GU_VN", "", "", "", "");
                  }
                  catch(Exception ex)
                  {
                      showMessage(MTO_ForcePAActivity.this, ex.getMessage(), "-400");
                  }
              }
          });
    }
    
  /**
   * Shows a message with a single OK button that only dismisses it; each validation failure above
   * is reported through this.
   */
  private void showDialog(String message)
  {
	  final MessageDialog d=new MessageDialog(MTO_ForcePAActivity.this, false, false);
      d.setText(message);
      d.onOKbtnClick(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              d.dismiss();
              
          }
      });
      d.show(); 
  }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws if the
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_foce_protectaccount_activity2);
        mappingresource();
    }
}
