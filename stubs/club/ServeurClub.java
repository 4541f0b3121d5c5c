/* Stand-in for the club's web service, which can't be had: a small working replacement of it,
 * written from the app's calls. Accounts, cookies and sessions live in memory for the server's
 * life; the pools and strokes come from piscines.xml beside it. It answers every host by path,
 * and the app reaches it through the JVM's http proxy setting, which demarrer() points at it. */
package club;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ServeurClub implements HttpHandler {

	static class SeanceClub {
		int id;
		String pseudo;
		LocalDate date;
		String arrivee, depart;
		Map<String, String> piscine;
		String commentaires = "";
		int affluence;
		List<LongueurClub> longueurs = new ArrayList<LongueurClub>();

		int metres() {
			int metres = 0;
			for (LongueurClub l : longueurs)
				metres += l.metres;
			return metres;
		}
	}

	static class LongueurClub {
		int id;
		int metres;
		Map<String, String> nage;
	}

	private static final Pattern GRAPHE = Pattern.compile("/seances/user_graph/([^/]+)/(\\d+)-(\\d+)\\.png.*");

	private final HttpServer serveur;
	private final List<Map<String, String>> piscines = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> nages = new ArrayList<Map<String, String>>();
	private final Map<String, String> motsDePasse = new HashMap<String, String>();
	private final Map<String, String> cookies = new HashMap<String, String>();
	private final List<SeanceClub> seances = new ArrayList<SeanceClub>();
	private int dernierId = 0;

	/* starts the service on a free port of this machine and points the JVM's http proxy at it */
	public static ServeurClub demarrer() throws Exception {
		ServeurClub club = new ServeurClub();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(club.serveur.getAddress().getPort()));
		return club;
	}

	private ServeurClub() throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(ServeurClub.class.getResourceAsStream("/piscines.xml"), new DefaultHandler() {
			public void startElement(String uri, String localName, String name, Attributes atts) {
				Map<String, String> element = new LinkedHashMap<String, String>();
				for (int i = 0; i < atts.getLength(); i++)
					element.put(atts.getQName(i), atts.getValue(i));
				if (name.equals("piscine"))
					piscines.add(element);
				else if (name.equals("nage"))
					nages.add(element);
			}
		});
		serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serveur.createContext("/", this);
		serveur.start();
	}

	public void arreter() {
		serveur.stop(0);
	}

	public synchronized void handle(HttpExchange echange) throws IOException {
		try {
			URI uri = echange.getRequestURI();
			String chemin = uri.getPath();
			Map<String, String> params = parametres(uri.getRawQuery());
			String pseudo = cookies.get(String.valueOf(echange.getRequestHeaders().getFirst("Cookie")));
			Matcher graphe = GRAPHE.matcher(chemin);

			if (chemin.endsWith("/nav.cgi"))
				xml(echange, connexion(params));
			else if (chemin.endsWith("/inscription.cgi"))
				xml(echange, inscription(params));
			else if (chemin.endsWith("/autour"))
				xml(echange, autour(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon"))));
			else if (chemin.endsWith("!thumb&"))
				png(echange, vignette(chemin));
			else if (graphe.matches())
				png(echange, graphe(graphe.group(1), YearMonth.of(Integer.parseInt(graphe.group(2)), Integer.parseInt(graphe.group(3))), !chemin.contains("background=no")));
			else if (chemin.endsWith("/ajouter_seance.cgi") && params.containsKey("get_liste_piscines"))
				xml(echange, listePiscines());
			else if (pseudo == null)
				repondre(echange, 403, "text/plain", new byte[0]);
			else if (chemin.endsWith("/mes_seances.cgi"))
				xml(echange, mesSeances(pseudo));
			else if (chemin.endsWith("/ajouter_seance.cgi"))
				ajouterSeance(echange, pseudo, params);
			else
				repondre(echange, 404, "text/plain", new byte[0]);
		}
		catch (Exception e) {
			repondre(echange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String connexion(Map<String, String> params) {
		String pseudo = params.get("pseudo");
		StringBuilder xml = entete();
		if (pseudo == null || !motsDePasse.containsKey(pseudo) || !motsDePasse.get(pseudo).equals(params.get("mdp")))
			return element(xml, "login", "success", 0).append("/>").toString();
		String cookie = "iswim_session=" + UUID.randomUUID();
		cookies.put(cookie, pseudo);
		return element(xml, "login", "success", 1, "display", pseudo, "cookie", cookie).append("/>").toString();
	}

	private String inscription(Map<String, String> params) {
		String pseudo = params.get("pseudo");
		StringBuilder xml = entete();
		if (motsDePasse.containsKey(pseudo))
			return element(xml, "inscription", "success", 0, "err", "The login " + pseudo + " is already taken").append("/>").toString();
		motsDePasse.put(pseudo, params.get("mdp"));
		return element(xml, "inscription", "success", 1).append("/>").toString();
	}

	/* the pools, nearest first, each with its distance from the given point */
	private String autour(double lat, double lon) {
		List<Map<String, String>> parDistance = new ArrayList<Map<String, String>>(piscines);
		parDistance.sort(Comparator.comparingDouble(p -> km(lat, lon, p)));
		StringBuilder xml = element(entete(), "piscines").append(">");
		for (Map<String, String> p : parDistance) {
			element(xml, "piscine", "dist", String.format(Locale.US, "%.1f km", km(lat, lon, p)));
			for (Map.Entry<String, String> attribut : p.entrySet())
				element(xml, "", attribut.getKey(), attribut.getValue());
			xml.append("/>");
		}
		return xml.append("</piscines>").toString();
	}

	static double km(double lat, double lon, Map<String, String> piscine) {
		double lat2 = Double.parseDouble(piscine.get("lat"));
		double lon2 = Double.parseDouble(piscine.get("long"));
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private String listePiscines() {
		StringBuilder xml = element(entete(), "piscines").append(">");
		for (Map<String, String> p : piscines)
			element(xml, "piscine", "id", p.get("id_piscine"), "nom", p.get("nom")).append("/>");
		return xml.append("</piscines>").toString();
	}

	/* the user's sessions, newest first, by year and week */
	private String mesSeances(String pseudo) {
		Map<Integer, Map<Integer, List<SeanceClub>>> annees = new LinkedHashMap<Integer, Map<Integer, List<SeanceClub>>>();
		List<SeanceClub> siennes = new ArrayList<SeanceClub>();
		for (SeanceClub s : seances)
			if (s.pseudo.equals(pseudo))
				siennes.add(s);
		siennes.sort(Comparator.comparing((SeanceClub s) -> s.date).thenComparingInt(s -> s.id).reversed());
		for (SeanceClub s : siennes)
			annees.computeIfAbsent(s.date.getYear(), a -> new LinkedHashMap<Integer, List<SeanceClub>>())
					.computeIfAbsent(s.date.get(WeekFields.ISO.weekOfWeekBasedYear()), w -> new ArrayList<SeanceClub>()).add(s);

		StringBuilder xml = element(entete(), "seances").append(">");
		for (Map.Entry<Integer, Map<Integer, List<SeanceClub>>> annee : annees.entrySet()) {
			element(xml, "annee", "value", annee.getKey()).append(">");
			for (Map.Entry<Integer, List<SeanceClub>> semaine : annee.getValue().entrySet()) {
				int metres = 0;
				for (SeanceClub s : semaine.getValue())
					metres += s.metres();
				element(xml, "semaine", "semaine", semaine.getKey(), "dist", metres).append(">");
				for (SeanceClub s : semaine.getValue())
					element(xml, "seance", "id_seance", s.id, "date", s.date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
							"dist", s.metres(), "piscine", s.piscine.get("nom")).append("/>");
				xml.append("</semaine>");
			}
			xml.append("</annee>");
		}
		return xml.append("</seances>").toString();
	}

	private void ajouterSeance(HttpExchange echange, String pseudo, Map<String, String> params) throws IOException {
		SeanceClub seance;
		if (params.containsKey("ajouter_seance")) {
			seance = new SeanceClub();
			seance.id = ++dernierId;
			seance.pseudo = pseudo;
			seance.piscine = trouver(piscines, "id_piscine", params.get("liste_piscines"));
			seance.date = LocalDate.of(entier(params, "aaaa"), entier(params, "mm"), entier(params, "jj"));
			seance.arrivee = String.format("%02d:%02d", entier(params, "hh_a"), entier(params, "mm_a"));
			seance.depart = String.format("%02d:%02d", entier(params, "hh_d"), entier(params, "mm_d"));
			seances.add(seance);
		}
		else if (params.containsKey("supprimer_longueurs")) {
			int id = entier(params, "supprimer_longueurs");
			seance = null;
			for (SeanceClub s : seances)
				if (s.pseudo.equals(pseudo) && s.longueurs.removeIf(l -> l.id == id))
					seance = s;
		}
		else {
			seance = null;
			String id = params.containsKey("edit_seance") ? params.get("edit_seance") : params.get("id_seance");
			for (SeanceClub s : seances)
				if (s.pseudo.equals(pseudo) && String.valueOf(s.id).equals(id))
					seance = s;
		}
		if (seance == null) {
			repondre(echange, 404, "text/plain", new byte[0]);
			return;
		}

		if (params.containsKey("enregistrer_commentaire")) {
			seance.commentaires = params.get("commentaires");
			seance.affluence = entier(params, "affluence");
			repondre(echange, 200, "text/plain", new byte[0]);
			return;
		}
		if (params.containsKey("ajouter_longueurs")) {
			LongueurClub longueur = new LongueurClub();
			longueur.id = ++dernierId;
			longueur.metres = entier(params, "nb_metres");
			longueur.nage = trouver(nages, "id", params.get("id_nage"));
			seance.longueurs.add(longueur);
		}

		StringBuilder xml = element(entete(), "seance", "id", seance.id, "affluence", seance.affluence)
				.append("><commentaires>").append(echapper(seance.commentaires)).append("</commentaires>");
		for (LongueurClub l : seance.longueurs)
			element(xml, "longueurs", "id", l.id, "dist", l.metres, "type", l.nage.get("name")).append("/>");
		for (Map<String, String> n : nages)
			element(xml, "option", "id", n.get("id"), "name", n.get("name")).append("/>");
		xml(echange, xml.append("</seance>").toString());
	}

	/* a plain square, its colour drawn from the photo's path */
	private BufferedImage vignette(String chemin) {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(chemin.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		return image;
	}

	/* a bar a day of the month, as high as the user's metres that day against the month's best day */
	private BufferedImage graphe(String pseudo, YearMonth mois, boolean fond) {
		int[] metres = new int[mois.lengthOfMonth() + 1];
		int max = 1;
		for (SeanceClub s : seances)
			if (s.pseudo.equals(pseudo) && YearMonth.from(s.date).equals(mois)) {
				metres[s.date.getDayOfMonth()] += s.metres();
				max = Math.max(max, metres[s.date.getDayOfMonth()]);
			}
		BufferedImage image = new BufferedImage(10 * mois.lengthOfMonth(), 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (fond) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), 200);
		}
		g.setColor(new Color(0, 90, 200));
		for (int jour = 1; jour < metres.length; jour++) {
			int hauteur = metres[jour] * 190 / max;
			g.fillRect(10 * (jour - 1) + 1, 199 - hauteur, 8, hauteur);
		}
		g.setColor(Color.GRAY);
		g.drawLine(0, 199, image.getWidth(), 199);
		g.dispose();
		return image;
	}

	private static Map<String, String> parametres(String requete) {
		Map<String, String> params = new HashMap<String, String>();
		if (requete != null)
			for (String paire : requete.split("&")) {
				String[] cleValeur = paire.split("=", 2);
				params.put(URLDecoder.decode(cleValeur[0], StandardCharsets.UTF_8),
						cleValeur.length > 1 ? URLDecoder.decode(cleValeur[1], StandardCharsets.UTF_8) : "");
			}
		return params;
	}

	private static int entier(Map<String, String> params, String nom) {
		return Integer.parseInt(params.get(nom));
	}

	private static Map<String, String> trouver(List<Map<String, String>> liste, String cle, String valeur) {
		for (Map<String, String> element : liste)
			if (element.get(cle).equals(valeur))
				return element;
		throw new IllegalArgumentException("unknown " + cle + " " + valeur);
	}

	private static StringBuilder entete() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	/* appends <nom a="v" ... (without closing it); with nom empty, the attributes alone */
	private static StringBuilder element(StringBuilder xml, String nom, Object... attributs) {
		if (nom.length() > 0)
			xml.append('<').append(nom);
		for (int i = 0; i < attributs.length; i += 2)
			xml.append(' ').append(attributs[i]).append("=\"").append(echapper(String.valueOf(attributs[i + 1]))).append('"');
		return xml;
	}

	private static String echapper(String texte) {
		return texte.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void xml(HttpExchange echange, String xml) throws IOException {
		repondre(echange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void png(HttpExchange echange, BufferedImage image) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		repondre(echange, 200, "image/png", png.toByteArray());
	}

	private static void repondre(HttpExchange echange, int code, String type, byte[] corps) throws IOException {
		echange.getResponseHeaders().set("Content-Type", type);
		echange.sendResponseHeaders(code, corps.length == 0 ? -1 : corps.length);
		echange.getResponseBody().write(corps);
		echange.close();
	}
}
