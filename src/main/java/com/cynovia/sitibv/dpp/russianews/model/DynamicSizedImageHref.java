package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.DownSamplesLinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DynamicSizedImageHref implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static String WIDTH = "width";
	public static String HEIGHT = "height";

	private String _defaultHref = null;
	private int _width = -1;
	private int _height = -1;

	// a TreeMap keeps the down samples ordered by size, smallest first
	private Map<Integer, String> _downSampledList = new TreeMap<Integer, String>();

	// the ratio is width divided by height
	private Float _ratio = null;

	public DynamicSizedImageHref(LinkDescriptor descriptor) {
		_defaultHref = descriptor.href;

		// Width and height stay -1 unless both keys are present. A non-numeric value throws
		// NumberFormatException.
		if(descriptor.otherData != null && descriptor.otherData.containsKey(WIDTH) && descriptor.otherData.containsKey(HEIGHT)) {
			_width = Integer.parseInt((String) descriptor.otherData.get(WIDTH));
			_height = Integer.parseInt((String) descriptor.otherData.get(HEIGHT));
		}

		DownSamplesLinkDescriptor dd = descriptor.downSamplesDescriptor;

		// copy the entries so two objects never share the same map
		if (dd != null && !dd.downSamples.isEmpty()) {
			for (Map.Entry<Integer, String> downSample : dd.downSamples.entrySet()) {
				_downSampledList.put(downSample.getKey(), downSample.getValue());
			}
		}
	}

	/**
	 * readObject must read the fields back in this same order. The cached ratio is not written and
	 * is computed again after reading.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeLong(serialVersionUID);
		oos.writeObject(_defaultHref);
		oos.writeInt(_width);
		oos.writeInt(_height);
		oos.writeObject(_downSampledList);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// The leading id is read only to stay aligned with the stream. Its value is never checked.
		@SuppressWarnings("unused")
		long uid = ois.readLong();
		_defaultHref = (String) ois.readObject();
		_width = ois.readInt();
		_height = ois.readInt();
		// writeObject stores this TreeMap itself, so the cast holds and the keys keep ascending
		// order.
		_downSampledList = (TreeMap<Integer, String>) ois.readObject();
	}

	public String getDefaultHref() {
		return _defaultHref;
	}

	/**
	 * Returns the first, and so the smallest, down sample that covers the size scaled by
	 * optimizedPercent. Example: a 1600x1200 image asked for 800x600 at 0.5 needs 400x300. Key 320
	 * gives 320x240 and is rejected; key 640 gives 640x480 and is returned.
	 */
	public String getHrefForSize(int width, int height, float optimizedPercent) {
		int optimizedWidth = Math.round(width * optimizedPercent);
		int optimizedHeight = Math.round(height * optimizedPercent);

		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Requesting URL value to get image with width: %d height: %d optimizedPercent: %.2f", width, height, optimizedPercent);
		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Looking for image with optimizedWidth: %d optimizedHeight %d", optimizedWidth, optimizedHeight);

		// iterate through the down samples to find an appropriate image
		// we are looking for our selected image to be at least as large as what we need

		for (Map.Entry<Integer, String> downSample : this._downSampledList.entrySet()) {

			// the down sample key is the size of the image's longer side;
			// the other side is derived from the ratio of the whole image
			int maxWidth;
			int maxHeight;

			// An unknown or square size is not landscape and has ratio 1, so both sides equal the
			// key. The int casts truncate the derived side.
			if (isImageLandscape()) {
				maxWidth = downSample.getKey();
				maxHeight = (int) ( downSample.getKey() / getImageRatio() );
			} else {
				maxWidth = (int) ( downSample.getKey() * getImageRatio() );
				maxHeight = downSample.getKey();
			}
			if (maxWidth >= optimizedWidth && maxHeight >= optimizedHeight) {
				DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Found image size that fits our criteria: %dx%d", maxWidth, maxHeight);

				// we found an appropriate size for the image
				return downSample.getValue();
			} else {
				DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Rejecting image size: %dx%d", maxWidth, maxHeight);
			}
		}

		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Could not find an optimal image so just going with the default.");

		// if we could not find an appropriate href at the right size, we return the default href
		return _defaultHref;
	}

	public List<String> getHrefsForAllSizes() {
		// The default href always comes first, then the down samples.
		List<String> hrefs = new ArrayList<>( this._downSampledList.size() + 1 );
		hrefs.add(_defaultHref);
		hrefs.addAll(_downSampledList.values());
		return hrefs;
	}


	public String toString() {
		String returnString = "Size : " + this._width + "x"+ this._height +"\nDefault : " + this._defaultHref;

		for (Map.Entry<Integer, String> downSample : this._downSampledList.entrySet()) {
			returnString = returnString.concat("\n" +downSample.getKey() + " : " + downSample.getValue() );

		}
		return returnString;
	}

	/**
	 * get the ratio between width and height, or 1 if the size is unknown
	 * @return
	 */
	private float getImageRatio() {
		// Computed on first use and cached after that.
		if ( this._ratio == null ) {
			this._ratio = 1f;
			if ( this._width > 0 && this._height > 0 ) {
				this._ratio = (float)this._width / (float)this._height;
			}
		}
		return this._ratio;
	}

	/**
	 * return true if the image is wider than it is high, false for a square or portrait image
	 * 
	 * @return
	 */
	private boolean isImageLandscape() {
		return _width > _height;
	}


}
