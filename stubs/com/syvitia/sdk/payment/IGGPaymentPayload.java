// Stand-in for the publisher's SDK billing: what a purchase carries for the game's server.
package com.syvitia.sdk.payment;

public class IGGPaymentPayload {
	private String serverId;
	private String iggId;
	private String characterId;

	public void setServerId(String serverId) { this.serverId = serverId; }
	public void setIggId(String iggId) { this.iggId = iggId; }
	public void setCharacterId(String characterId) { this.characterId = characterId; }

	@Override
	public String toString() {
		return "server=" + serverId + ";iggid=" + iggId + ";character=" + characterId;
	}
}
