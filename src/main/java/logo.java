import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The window icon. There is no artwork for it, so it is a blank placeholder image.
 */
public class logo {
	public Image generateLogo() {
		return new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
	}
}
