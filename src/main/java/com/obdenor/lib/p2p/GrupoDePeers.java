package com.obdenor.lib.p2p;

import java.io.IOException;
import java.util.Enumeration;

import net.jxta.discovery.DiscoveryService;
import net.jxta.document.AdvertisementFactory;
import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroup;
import net.jxta.pipe.PipeService;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PipeAdvertisement;

/**
 * Grupo de peers JXTA: descubrimiento de peers y tuberias de los servicios de cada peer.
 */
public class GrupoDePeers {

	/**
	 * Tiempo que se da a las respuestas de un descubrimiento para llegar a la cache.
	 */
	private static final long ESPERA_DESCUBRIMIENTO = 5000;
	private static final int MAXIMO_RESPUESTAS = 100;

	private final PeerGroup miGrupo;

	public GrupoDePeers(PeerGroup grupo) {
		miGrupo = grupo;
	}

	public PeerGroup getMiGrupo() {
		return miGrupo;
	}

	/**
	 * Pide a la red los anuncios de los peers con ese atributo y valor (todos, si son null) y
	 * vuelve cuando las respuestas han tenido tiempo de llegar a la cache.
	 */
	public void descubrirPeers(String atributo, String valor) {
		miGrupo.getDiscoveryService().getRemoteAdvertisements(null, DiscoveryService.PEER, atributo, valor,
				MAXIMO_RESPUESTAS);
		try {
			Thread.sleep(ESPERA_DESCUBRIMIENTO);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return los anuncios de peers de la cache con ese atributo y valor, o null si no se pudo leer
	 */
	public Enumeration descubrirPeersDelCache(String atributo, String valor) {
		try {
			return miGrupo.getDiscoveryService().getLocalAdvertisements(DiscoveryService.PEER, atributo, valor);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Tuberia en la que escucha el servicio de ese nombre del peer dado: su ID sale del grupo,
	 * del servicio y del ID del peer, asi que no hace falta descubrirla.
	 */
	public PipeAdvertisement encontrarServicioDeUnPeer(String servicio, PeerAdvertisement peer) {
		PipeAdvertisement tuberia = (PipeAdvertisement) AdvertisementFactory
				.newAdvertisement(PipeAdvertisement.getAdvertisementType());
		tuberia.setPipeID(IDFactory.newPipeID(miGrupo.getPeerGroupID(), (servicio + peer.getPeerID()).getBytes()));
		tuberia.setType(PipeService.UnicastType);
		tuberia.setName(servicio);
		return tuberia;
	}
}
