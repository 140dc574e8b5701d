/*
 * Fills each row of a list of linked students from a StudentInfo: the name, then class and section
 * joined by " - ", plus a remove control. The adapter is itself the click handler of every remove
 * control. Each row's StudentInfo rides on its control's tag, so onClick can tell which student
 * was tapped and hands that student's enrollment id, parsed to an int, to the listener. The
 * control is hidden on the row whose enrollment id text equals the signed-in id.
 */
package app.client.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.client.core.listener.RemoveSiblingListener;
import app.client.core.model.StudentInfo;

import com.dalbenia.meridian.R;

import java.util.ArrayList;

/**
 * The profile list: a row a student (name, class and section) with a control that removes the
 * student's link; the signed-in student's own row has none.
 */
public class SiblingAdapter extends ArrayAdapter<StudentInfo> implements View.OnClickListener {

    public final RemoveSiblingListener listener;
    /**
     * Compared as text with each student's enrollment id, so 104 matches "104" but not "0104" or "
     * 104".
     */
    public final int signedInEnrollmentId;

    public SiblingAdapter(Context context, Activity activity, ArrayList<StudentInfo> students,
                          RemoveSiblingListener listener, int signedInEnrollmentId) {
        super(context, R.layout.row_sibling, students);
        this.listener = listener;
        this.signedInEnrollmentId = signedInEnrollmentId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused when Android passes one, and only a null row is inflated, so
        // every value below is rewritten to keep nothing from the row's previous student.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_sibling, parent, false);
        }
        StudentInfo student = getItem(position);
        ((TextView) row.findViewById(R.id.sibling_name)).setText(student.getName());
        ((TextView) row.findViewById(R.id.sibling_class)).setText(
                student.getClassName() + " - " + student.getSectionName());
        View remove = row.findViewById(R.id.sibling_remove);
        // The tag is reset on every bind, so a recycled control always reports the student it now
        // shows.
        remove.setTag(student);
        remove.setOnClickListener(this);
        // Visibility is set in both directions because a recycled row may arrive with the control
        // already hidden.
        remove.setVisibility(String.valueOf(signedInEnrollmentId).equals(student.getStudentEnrollmentId())
                ? View.GONE : View.VISIBLE);
        return row;
    }

    @Override
    public void onClick(View remove) {
        // The tag set in getView gives back the tapped student, whose id text must be a decimal
        // integer or parseInt throws NumberFormatException.
        listener.onRemoveSibling(Integer.parseInt(((StudentInfo) remove.getTag()).getStudentEnrollmentId()));
    }
}
