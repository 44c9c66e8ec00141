package app.fragments

class WhatsAppStatus : BaseMediaFragment() {

    override fun getMediaPath(): String {
        return "/A1 WhatsApp"
    }

    override fun getMediaType(): Int {
        // Media type code 2, distinct from the 3 returned by InstagramStatus.
        return 2
    }

    companion object {

        var enabled: Boolean = false;
    }
}
