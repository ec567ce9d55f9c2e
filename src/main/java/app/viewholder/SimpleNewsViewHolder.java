/*
 * Plain news row holder with only the inherited news item views.
 */
package app.viewholder;

import android.view.View;

public class SimpleNewsViewHolder extends NewsItemViewHolder{
    public SimpleNewsViewHolder(View view){
        super(view);
    }
}
