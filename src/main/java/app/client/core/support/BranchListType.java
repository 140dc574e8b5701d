/*
 * A TypeToken subclass that captures ArrayList<BranchItem> as Gson's target type, and its task
 * argument is ignored.
 */
package app.client.core.support;

import app.client.core.model.BranchItem;

import com.dalbenia.meridian.activity.LoginActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type of the branch list.
 */
public class BranchListType extends TypeToken<ArrayList<BranchItem>>
{

    public BranchListType(LoginActivity.GetBranchesTask task)
    {
    }
}
