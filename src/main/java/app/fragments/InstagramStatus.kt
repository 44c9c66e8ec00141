package app.fragments

import androidx.loader.app.LoaderManager

class InstagramStatus : BaseMediaFragment() {

    override fun getMediaPath(): String {
        return "/A1 Instagram"
    }

    /**
     * Media type code 3, distinct from the 2 returned by WhatsAppStatus.
     */
    override fun getMediaType(): Int {
        return 3
    }

    /**
     * Drops the loaded list as the view goes, so the tab reads its folder anew when it comes back.
     */
    override fun dropLoadedMedia() {
        LoaderManager.getInstance(this).destroyLoader(getMediaType())
    }

    companion object {

        var isSelectionMode: Boolean = false;
    }
}
