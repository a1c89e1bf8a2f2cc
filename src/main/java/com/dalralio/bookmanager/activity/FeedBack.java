/*
 * Feedback screen that prefills the email and problem fields from saved settings and hands editing
 * and submitting to FeedBackTextWatcher and FeedBackSubmitListener. It creates a single-thread
 * executor in onCreate and shuts it down in onDestroy; the executor, the Handler and the problem
 * fields are package-visible.
 */
package com.dalralio.bookmanager.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedBack extends FatherActivity
{

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.feedback);
        handler = new Handler();
        executor = Executors.newSingleThreadExecutor();
        emailEdit = (EditText)findViewById(R.id.useremail);
        // The stored feedback email wins; otherwise the "userEmail" default preference is used,
        // which may be null and leave the field empty.
        String s = AppSettings2.getFeedbackEmail(this);
        if(!TextUtils.isEmpty(s))
        {
            emailEdit.setText(s);
        } else
        {
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            emailEdit.setText(sharedpreferences.getString("userEmail", null));
        }
        problemEdit = (EditText)findViewById(R.id.userproblem);
        // problemText starts as the saved draft, and so does lastProblem when that draft was sent;
        // both stay null when there is none.
        String s1 = AppSettings2.getFeedbackInfo(this);
        if(!TextUtils.isEmpty(s1))
        {
            problemEdit.setText(s1);
            problemText = s1;
            // The "sent" flag defaults to true, so a draft with no recorded flag counts as sent.
            if(getSharedPreferences("feedback", 0).getBoolean("sent", true))
                lastProblem = s1;
        }
        problemEdit.addTextChangedListener(new FeedBackTextWatcher(this));
        submitView = (TextView)findViewById(R.id.to_feedback);
        submitView.setOnClickListener(new FeedBackSubmitListener(this));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        // shutdown lets already queued tasks finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Builds a toast from the transient_notification layout with text resource i at 20 pixels
     * (unit 0 is TypedValue.COMPLEX_UNIT_PX) and duration j, such as Toast.LENGTH_SHORT; the
     * caller still has to show it.
     */
    public static Toast makeToast(Context context, int i, int j)
    {
        CharSequence charsequence = context.getResources().getText(i);
        Toast toast = new Toast(context);
        View view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.transient_notification, null);
        TextView textview = (TextView)view.findViewById(R.id.toast_message);
        textview.setText(charsequence);
        textview.setTextSize(0, 20F);
        toast.setView(view);
        toast.setDuration(j);
        return toast;
    }

    EditText problemEdit;
    String problemText;
    private EditText emailEdit;
    Handler handler;
    ExecutorService executor;
    String lastProblem;
    TextView submitView;

    private static final String TAG;

    static 
    {
        TAG = FeedBack.class.getName();
    }

}
