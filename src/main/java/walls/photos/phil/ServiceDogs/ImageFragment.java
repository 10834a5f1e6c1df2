package walls.photos.phil.ServiceDogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the drawable named "ii" + pageIndex.
 */
public class ImageFragment extends Fragment {

	ImageView pageImage;
	int pageIndex;

	/**
	 * Must be called before onCreateView; the adapter passes 1-based indexes. A fragment that the
	 * system restores gets its index back from its saved state.
	 */
	public void setPageIndex(int index) {
		pageIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_page, container,
				false);

		if (savedInstanceState != null) pageIndex = savedInstanceState.getInt("pageIndex");
		pageImage = view.findViewById(R.id.image);
		pageImage.setImageResource(getDrawableId("ii"+pageIndex));

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageIndex", pageIndex);
	}

	private int getDrawableId(String name) {
		return getResources().getIdentifier(name, "drawable", 
				MainActivity.appContext.getPackageName());

	}
}
