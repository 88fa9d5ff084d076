/*
 * Keeps views detached from a list host for reuse, sorted into two lists: cachedViews for item
 * positions the adapter can show (any position on a cyclic host with items) and scrapViews for the
 * rest. recycleRejectedViews walks a LinearLayout's children, pulls out those the filter rejects
 * and files each through cacheView; getCachedView and getScrapView hand them back oldest first.
 * Both lists stay null until appendView creates them on the first add.
 */
package ui.recycle;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import app.widget.wheel.ListHostView;

import filter.PositionFilter;

public class ViewRecycler {
	public List<View> cachedViews;
	public List<View> scrapViews;
	public ListHostView host;
	
	public ViewRecycler(ListHostView host){
		this.host = host;
	}

	/**
	 * Creates a LinkedList when given null, so callers must store the returned list back into
	 * their field.
	 */
	public final List<View> appendView(View view,List<View> viewList){
		if (viewList == null){
			viewList = new LinkedList<>();
		}
		viewList.add(view);
		return viewList;
	}

	public void clear(){
		if (cachedViews != null){
			cachedViews.clear();
		}
		if (scrapViews != null){
			scrapViews.clear();
		}
	}

	/**
	 * Removes and returns the head; null for a missing or empty list.
	 */
	public final View takeFirst(List<View> views){
		if (views != null && views.size() > 0){
			View out = views.get(0);
			views.remove(0);
			return out;
		}
		return null;
	}

	public View getScrapView(){
		return takeFirst(scrapViews);
	}

	public View getCachedView(){
		return takeFirst(cachedViews);
	}

	/**
	 * Child i stands for position startPosition + i; only removals at index 0 advance the returned
	 * start. Example: start 5, children 5,6,7, filter rejects 5 and 7: 5 goes (start 6), 6 stays,
	 * 7 goes at i=1, returns 6.
	 */
	public int recycleRejectedViews(LinearLayout parent, int startPosition, PositionFilter filter){
		int position = startPosition;
		int i = 0;
		while (i < parent.getChildCount()){
			if (!filter.accepts(position)){
				cacheView(parent.getChildAt(i), position);
				// i is not advanced here because the next child shifts into index i.
				parent.removeViewAt(i);
				if (i == 0){
					startPosition++;
				}
			}else{
				i++;
			}
			position++;
		}
		return startPosition;
	}

	public final void cacheView(View view, int position){
		int count = host.getViewAdapter().getItemsCount();
		// In-range or cyclic positions go to the cache, the rest to scrap (all of them while the
		// adapter has no items).
		if (position >= 0 && position < count || host.isCyclic() && count > 0){
			while (position < 0){
				position += count;
			}
			position %= count;
			cachedViews = appendView(view, cachedViews);
		}else{
			scrapViews = appendView(view, scrapViews);
		}

	}
}
