/**
 * The purchase callback: SmsSender calls it with (recordId, 1) once a message is sent.
 */
public interface Renderable {

	public void handleAction(int id, int value);
}
