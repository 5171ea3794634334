/*
 * Holds one arrival line's codes, status and group code as plain public fields.
 */
package app.data;

public class ArrivalLine {
	public String codes;
	public String status;
	public String groupCode;

	public ArrivalLine() {
		super();
	}
}
