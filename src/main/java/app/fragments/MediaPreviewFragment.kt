/*
 * Shows one saved status full screen, either as a zoomable image or as a video behind a
 * tap-to-play overlay. newInstance packs an index and a source type into the arguments, and
 * onCreate reads them back to ask SelectionState for the URI. onCreateView binds the views, and
 * onViewCreated then picks image or video by the path's suffix. setUserVisibleHint stops and
 * resets a playing video when the page is hidden.
 */
package app.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import app.data.SelectionState
import com.bumptech.glide.Glide
import com.zentazo.a1statussaver.R
import com.github.chrisbanes.photoview.PhotoView

class MediaPreviewFragment : Fragment() {

    private var uriIndex: Int = 0
    private var mediaUri: Uri? = null
    private var sourceType = -1


    private lateinit var videoView: VideoView
    private lateinit var imageView: PhotoView
    private lateinit var videoLayout: FrameLayout
    private lateinit var play: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, mediaUri stays null and onViewCreated later returns before loading
        // anything.
        val args = arguments ?: return
        uriIndex = args.getInt(getUriIndexKey())
        sourceType = args.getInt("from what activity source did i call this activity via intent?")

        val state = SelectionState.getInstance()
        mediaUri = state.getUri(uriIndex, sourceType)
    }

    override fun setUserVisibleHint(isVisible: Boolean) {
        super.setUserVisibleHint(isVisible)
        // The view check also guards the lateinit views, which are assigned only in onCreateView;
        // touching them before that would throw.
        if (view != null && !isVisible) {

            if (videoView.isPlaying) {
                videoView.stopPlayback()
                videoView.visibility = View.INVISIBLE

                // Reloading the still frame and setting the URI again puts the page back to its
                // pre-play state, so the next tap on play starts the video from the beginning.
                Glide.with(context!!)
                    .asBitmap()
                    .load(mediaUri)
                    .into(imageView)
                videoView.setVideoURI(mediaUri)

                play.visibility = View.VISIBLE
                imageView.visibility = View.VISIBLE
            }
            // An image the user zoomed into is put back to normal scale without animation, so it
            // reopens unzoomed.
            if (imageView.isZoomable) {
                imageView.setScale(1f, false)
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_image_preview, container, false)

        imageView = view.findViewById(R.id.imageView)
        videoLayout = view.findViewById(R.id.videoFrameLayout)
        videoView = view.findViewById(R.id.videoView)
        play = view.findViewById(R.id.play)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val path = mediaUri?.path ?: return

        // Suffixes are compared case-sensitively, so a path ending in .JPG or any other extension
        // matches neither branch and nothing is loaded.
        if (path.endsWith("jpg") || path.endsWith("jpeg")) {
            Glide.with(context!!)
                .asBitmap()
                .load(mediaUri)
                .into(imageView)

            videoLayout.visibility = View.GONE
        } else if (path.endsWith("mp4")) { //video..

            // Zoom is off because the image view only holds the video's first frame as a poster
            // until play is tapped.
            imageView.isZoomable = false
            videoView.visibility = View.INVISIBLE

            Glide.with(context!!)
                .asBitmap()
                .load(mediaUri)
                .into(imageView)

            videoView.setVideoURI(mediaUri);
            videoView.setMediaController(MediaController(context));
            videoView.requestFocus();

            play.setOnClickListener {
                if (!videoView.isPlaying) {
                    play.visibility = View.GONE
                    imageView.visibility = View.GONE
                    videoView.visibility = View.VISIBLE
                    videoView.start()
                    // Restarting on completion makes the video loop until the page is hidden.
                    videoView.setOnCompletionListener {
                        videoView.start()
                    }
                }
            }
        }
    }


    companion object {
        fun getUriIndexKey() = "status.uri.index"
        /**
         * Build the fragment through this method, because onCreate reads the index and source type
         * only from these arguments.
         */
        fun newInstance(uriIndex: Int, sourceType: Int): MediaPreviewFragment {
            val args = Bundle().apply {
                putInt(getUriIndexKey(), uriIndex)
                putInt("from what activity source did i call this activity via intent?", sourceType)
            }
            return MediaPreviewFragment().apply {
                arguments = args
            }
        }
    }
}
