/*
 * Reads an Ivy-style version.xml from a directory and turns its info element and first
 * dependencies element into a VersionInfo. The path-based getVersionInfo parses the file with
 * external entity and DTD loading disabled, then passes the first info node and the dependencies
 * list to the node-based overload, which checks the required attributes and collects each
 * dependency.
 */
package com.belrevan.updateutil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IvyProcessor {

	public VersionInfo getVersionInfo(String dir, String rev) throws Exception {
		VersionInfo vi;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(true);
			// internal entities are still expanded, external ones are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The path is joined with a slash, so dir "lib" reads "lib/version.xml".
			Document xml = builder.parse(dir + "/version.xml");
			// With no info element, item(0) is null and the overload fails on getAttributes, which
			// the catch below turns into the generic RuntimeException.
			Node info = xml.getElementsByTagName("info").item(0);
			NodeList deps = xml.getElementsByTagName("dependencies");
			vi = getVersionInfo(rev, info, deps);			
		} catch (Exception exc) {
			System.out.println(exc.getMessage());
			// Only the cause's message is printed; the thrown exception carries no cause.
			throw new RuntimeException("An error occurred while parsing version.xml");
		}
		return vi;
	}

	public VersionInfo getVersionInfo(String rev, Node info, NodeList deps) {
		String org = null;
		String branch = null;
		String module = null;
		List<Dependency> dependencies = new ArrayList<Dependency>();
		NamedNodeMap attrs = info.getAttributes();
		// "organisation" is preferred; "org" is read only when it is absent.
		Node n = attrs.getNamedItem("organisation");
		if (n==null){
			n = attrs.getNamedItem("org");
		}
		if (n==null){
			throw new RuntimeException("Info tag: organisation not supplied.");
		}
		org = n.getNodeValue();

		n = attrs.getNamedItem("branch");
		if (n==null){
			throw new RuntimeException("Info tag: branch not supplied.");
		}
		branch = n.getNodeValue();

		n = attrs.getNamedItem("module");
		if (n==null){
			n = attrs.getNamedItem("name");
		}
		if (n==null){
			throw new RuntimeException("Info tag: module not supplied.");
		}
		module = n.getNodeValue();
		
		// A non-null rev argument wins; otherwise "revision" overrides "rev" when both exist, and
		// rev stays null when neither does.
		if (rev == null){
			n = attrs.getNamedItem("rev");
			if (n!=null){
				rev = n.getNodeValue();
			}
			n = attrs.getNamedItem("revision");
			if (n!=null){
				rev = n.getNodeValue();
			}
		}
		
		if (deps.getLength() > 0){
				// Only the first dependencies element is read, and text or comment children are
				// skipped below.
				NodeList children = deps.item(0).getChildNodes();
				int count = children.getLength();
				for (int idx = 0;idx < count; idx++) {
					// depBranch restarts at null each pass, so a dependency without a branch records
					// null.
					String name, depOrg, depBranch = null, depRev;
					Node child = children.item(idx);
					if (child != null && child.getNodeType() == Node.ELEMENT_NODE) {
						attrs = child.getAttributes();
						// A missing name, org or rev makes getNamedItem return null, so
						// getNodeValue throws NullPointerException.
						name = attrs.getNamedItem("name").getNodeValue();
						depOrg = attrs.getNamedItem("org").getNodeValue();
						// branch is optional on dependencies
						try{
							depBranch = attrs.getNamedItem("branch").getNodeValue();
						}catch (Exception exc) {}
						depRev = attrs.getNamedItem("rev").getNodeValue();
						dependencies.add(new Dependency(name,depOrg, depBranch, depRev));
					}
				
				}
		}
		return new VersionInfo(org, branch, module, rev, dependencies);
	}
}
