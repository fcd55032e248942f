/*
 * Holds one duration as milliseconds plus whole seconds, minutes and hours, each one a full
 * conversion of the same total rather than a clock-style component.
 */
package br.com.fennenex.apalhetaperdida.Backend;

public class TimeCounter {

	long millis;
	long seconds;
	long minutes;
	long hours;
	
	public TimeCounter()
	{
		millis	 = 0;
		seconds  = 0;
		minutes  = 0;
		hours 	 =	0;
	}

    public TimeCounter(long millis)
    {
        setMillis(millis);
    }
	
	public void decrement(long millis)
	{
		setMillis(this.millis -= millis);
	}

	public long getHours() {
		return hours;
	}
	public long getMillis() {
		return millis;
	}
	public long getMinutes() {
		return minutes;
	}
	public long getSeconds() {
		return seconds;
	}
	public void increment(long millis)
	{
		setMillis(this.millis += millis);
	}
	public void setHours(long hours) {
		this.hours = hours;
		minutes	 = this.hours * 60;
		seconds  = this.minutes * 60; 
		millis   = this.seconds * 1000;
	}
	public void setMillis(long millis) {
		this.millis = millis;
		// Integer division truncates each unit, so 90,500 ms gives 90 s, 1 min and 0 h.
		seconds		= (long) this.millis / 1000;
		minutes		= (long) this.seconds / 60;
		hours		= (long) this.minutes / 60;
	}
	public void setMinutes(long minutes) {
		this.minutes = minutes;
		// The other units are derived from minutes, so 90 minutes gives 1 h, 5,400 s and 5,400,000
		// ms.
		hours 	 	 = (long) minutes / 60;
		seconds 	 = minutes * 60; 
		millis   	 = seconds * 1000;
	}
	public void setSeconds(long seconds) {
		this.seconds = seconds;
		millis 		 = this.seconds * 1000;
		minutes		 = (long) this.seconds / 60;
		hours		 = (long) this.minutes / 60;
	}
}
