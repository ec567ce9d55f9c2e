/*
 * Finds a view by id under a view group's children, searching each child's subtree in child order
 * and returning the first match, or null.
 */
package view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

public class ViewUtils {

    @Nullable
    public static <T extends View> T findChildViewById(View root, @IdRes int id){

        // A root that is not a ViewGroup yields null even when it carries the id. A ViewGroup root
        // is not matched itself, because only its children are searched.
        if(root instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) root;

            for(int i = 0,itemCount = viewGroup.getChildCount();i < itemCount;i++){
                View itemView = viewGroup.getChildAt(i).findViewById(id);
                if(itemView != null){
                    return (T) itemView;
                }
            }

        }
        return null;
    }
}
