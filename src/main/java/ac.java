/**
 * Anchors the track data: Track reads the .track files through this class.
 */
public class ac
{
}
