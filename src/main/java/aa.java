/**
 * Anchors the sound resources: SoundPlayer reads them through this class.
 */
public class aa
{
}
